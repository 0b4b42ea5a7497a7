/*
 * Sign-up response with the User, a uat string, a list of tags and an alias string.
 */
package com.telrotro.www.model;

import java.util.List;

public class SignUpResponse extends BaseHttpResponse {

    public DataBean data;

    public static class DataBean {

        public User user;
        public String uat;
        public List<String> tags;
        public String alias;
    }

}
