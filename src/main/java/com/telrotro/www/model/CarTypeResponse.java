/*
 * Response model for the car type catalogue, nested three deep: carTypes grouped by firstLetter,
 * each group listing brands, and each brand listing series with an id and name.
 */
package com.telrotro.www.model;

import java.io.Serializable;
import java.util.List;

public class CarTypeResponse extends BaseHttpResponse {


    public DataBean data;


    public static class DataBean {
        public List<CarTypesBean> carTypes;

        public static class CarTypesBean {
            public String firstLetter;
            public List<BrandsBean> brands;

            /**
             * Brand and series levels implement Serializable; the enclosing group and data classes
             * do not.
             */
            public static class BrandsBean implements Serializable {
                public String firstLetter;
                public String brand_name;
                public List<SeriesBean> series;

                public static class SeriesBean implements Serializable {
                    public int id;
                    public String series_name;
                }
            }
        }
    }
}
