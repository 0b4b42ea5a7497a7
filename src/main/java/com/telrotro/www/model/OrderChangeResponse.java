/*
 * Order-change response with a type code, a profile, the order, a coupon and a balance.
 */
package com.telrotro.www.model;

public class OrderChangeResponse extends BaseHttpResponse {

    public Data data;

    public static class Data {

        public int type;

        public Driver driver;

        public TaxiOrder taxiOrder;

        public Coupon coupon;

        public int balance;

    }
}
