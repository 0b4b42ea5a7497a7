package com.telrotro.www.model;

import java.util.List;

public class GetCommentResponse extends BaseHttpResponse {

    public Data data;

    public static class Data{

        public List<label> labels;

    }

    /**
     * The lower-case name is kept; Data refers to it by name.
     */
    public static class label{

        public int id;

        public String label;

    }
}
