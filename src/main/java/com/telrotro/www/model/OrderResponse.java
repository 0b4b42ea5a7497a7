/*
 * Response returning a single taxiOrderId inside its data.
 */
package com.telrotro.www.model;

public class OrderResponse extends BaseHttpResponse {

    public Data data;

    public static class Data {

        public int taxiOrderId;

    }
}
