/*
 * Serializable coupon record: ids, type, available count, state, source and title texts, plus
 * expire and provide times stored as long values.
 */
package com.telrotro.www.model;

import java.io.Serializable;

public class Coupon implements Serializable {

    private static final long serialVersionUID = 1L;
    public int id;

    public int uid;

    public int type;

    public int avaliableNum;

    public long expireTime;

    public long provideTime;

    public int state;

    public String coupon_source;

    public String coupon_type_title;

    public String coupon_type_describe;
}
