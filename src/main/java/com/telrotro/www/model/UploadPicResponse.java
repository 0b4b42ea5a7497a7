/*
 * Upload response whose data lists picture urls as strings.
 */
package com.telrotro.www.model;

import java.util.List;

public class UploadPicResponse extends BaseHttpResponse{

    public Data data;

    public static class Data{

        public List<String> pic_urls;


    }


}
