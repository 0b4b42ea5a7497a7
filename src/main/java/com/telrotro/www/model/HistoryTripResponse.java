/*
 * Response model pairing a total count with a list of past TaxiOrder records.
 */
package com.telrotro.www.model;

import java.util.List;

public class HistoryTripResponse extends BaseHttpResponse{

    public Data data;

    public static class Data {

        public int total_num;

        public List<TaxiOrder> history_taxi_orders;

    }
}
