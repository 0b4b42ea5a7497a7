/*
 * Profile response carrying the User and a list of labels, each with an id, its text and a
 * frequence_time value; SetProfileResponse has the same shape.
 */
package com.telrotro.www.model;

import java.util.List;

public class MyProfileResponse extends BaseHttpResponse{

    public Data data;

    public static class Data {

        public User user;

        public List<Label> labels;


    }

    public static class Label {
        public int frequence_time;

        public String label;

        public int id;
    }


}
