/*
 * Payment response whose data carries one charge string.
 */
package com.telrotro.www.model;

public class PayResponse extends BaseHttpResponse {

    public static class Data {
        public String charge;
    }

    public Data data;
}
