/*
 * Nearby-car response listing drivers, each with a double distance and a location held as strings.
 */
package com.telrotro.www.model;

import java.util.List;

public class NearbyCarResponse extends BaseHttpResponse {


    public Data data;


    public static class NearDriver {

        public double dis;

        public List<String> location;
    }

    public static class Data{

        public List<NearDriver> near_drivers;
    }
}
