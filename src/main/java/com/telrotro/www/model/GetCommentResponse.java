/*
 * Response model listing comment labels, each an id with its label text.
 */
package com.telrotro.www.model;

import java.util.List;

public class GetCommentResponse extends BaseHttpResponse {

    public Data data;

    public static class Data{

        public List<label> labels;

    }

    public static class label{

        public int id;

        public String label;

    }
}
