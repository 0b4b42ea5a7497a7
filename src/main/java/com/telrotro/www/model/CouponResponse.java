/*
 * Response model pairing a total count with a list of Coupon records.
 */
package com.telrotro.www.model;

import java.util.List;

public class CouponResponse extends BaseHttpResponse {

    public Data data;

    public static class Data{

        public int total_num;

        public List<Coupon> coupons;

    }

}
