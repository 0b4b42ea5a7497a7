/*
 * Response model whose data splits city names into three lists (open, ready to open and waiting to
 * open), each exposed through a plain getter and setter.
 */
package com.telrotro.www.model;

import java.util.List;

public class CityResponse extends BaseHttpResponse{

    public static class Data {

        /**
         * Each list stays null until set or filled; getters hand back the stored list itself and
         * setters keep the given reference, so caller and holder share one list.
         */
        private List<String> open_cities;
        private List<String> ready_open_cities;
        private List<String> wait_open_cities;

        public List<String> getOpen_cities() {
            return open_cities;
        }

        public void setOpen_cities(List<String> open_cities) {
            this.open_cities = open_cities;
        }

        public List<String> getReady_open_cities() {
            return ready_open_cities;
        }

        public void setReady_open_cities(List<String> ready_open_cities) {
            this.ready_open_cities = ready_open_cities;
        }

        public List<String> getWait_open_cities() {
            return wait_open_cities;
        }

        public void setWait_open_cities(List<String> wait_open_cities) {
            this.wait_open_cities = wait_open_cities;
        }

    }

    public Data data;
}
