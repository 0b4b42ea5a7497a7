/*
 * Update-check response: latest version number, a new-version flag, description text and a url.
 */
package com.telrotro.www.model;

public class CheckUpdateResponse extends BaseHttpResponse{

    public static class Data {
        public int lastestVersion;
        public boolean hasNewVersion;
        public String updateDesc;
        public String url;

    }

    public Data data;
}
