/*
 * Preload response holding a role, a balance, a coupon and an unfinished order, which pairs a
 * TaxiOrder with an unfinish_operate code.
 */
package com.telrotro.www.model;

public class PreLoadResponse extends BaseHttpResponse {

    public Data data;

    public static class Data {

        public int role;

        public int balance;

        public Unfinish_taxi_order unfinish_taxi_order;

        public Coupon coupon;

    }

    public static class Unfinish_taxi_order{

        public TaxiOrder taxi_order;

        public int unfinish_operate;

    }
}
