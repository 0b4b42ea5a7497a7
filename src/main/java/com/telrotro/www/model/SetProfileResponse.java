/*
 * Response carrying the updated User and labels with frequence_time; same shape as
 * MyProfileResponse, but with its own Label class.
 */
package com.telrotro.www.model;

import java.util.List;

public class SetProfileResponse extends BaseHttpResponse{

    public Data data;

    public static class Data {

        public User user;

        public List<Label> labels;


    }

    public static class Label{

        public int frequence_time;

        public String label;

        public int id;
    }
}
