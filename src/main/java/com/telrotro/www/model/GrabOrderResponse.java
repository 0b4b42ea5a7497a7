/*
 * Order-grab response carrying a profile, the order, a notification type and content text, and
 * driver_geo as a list of doubles.
 */
package com.telrotro.www.model;

import java.util.List;

public class GrabOrderResponse extends BaseHttpResponse {

    public Data data;

    public static class Data {

        public Driver driver;       //司机抢单是返回乘客信息，乘客收到返回司机信息

        public TaxiOrder taxiOrder;

        public int notification_type;

        public String content;

        public List<Double> driver_geo;

    }
}
