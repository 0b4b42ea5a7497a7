/*
 * Response wrapping one TaxiOrder in its history_taxi_order field.
 */
package com.telrotro.www.model;

public class OrderDetailResponse extends BaseHttpResponse {

    public Data data;

    public static class Data {

        public TaxiOrder history_taxi_order;

    }
}
