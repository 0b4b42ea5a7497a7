/*
 * Trip-end response bundling driver and passenger profiles, both typed Driver, with a coupon and
 * the order.
 */
package com.telrotro.www.model;

public class EndTripResponse extends BaseHttpResponse {

    public Data data;

    public static class Data {

        public Driver driver;

        public Driver passenger;

        public Coupon coupon;

        public TaxiOrder taxiOrder;
    }
}
