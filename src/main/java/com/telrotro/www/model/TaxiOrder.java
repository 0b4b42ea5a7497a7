/*
 * Order model holding state, price, distance, car data, cancellation details, payment channel,
 * labels, and origin and destination each kept both as text and as a list of strings. Several
 * fields come in pairs, with a my prefix and without one, such as myAge and age, myId and id,
 * myJob and job; the class itself never relates the two of a pair.
 */
package com.telrotro.www.model;

import java.util.List;

/**
 * Desc: 订单model
 */
public class TaxiOrder {

    public long cancel_time;

    public double driving_distance;

    public int cancel_id;

    public int userId;

    public int taxiOrderState;

    public String originText;

    public CarTypeDetail carTypeDetail;

    public List<String> destination;

    public int carType;

    public String destinationText;

    public int taxiOrderId;

    public String photo;

    public int price;

    public long publish_time;

    public int myAge;

    public String carNumber;

    public int age;

    public String cancel_reason;

    public int cancel_type;

    public List<String> labels;

    public List<String> origin;

    public int pay_channel;

    public int myId;

    public String nickName;

    public String myPhoto;

    public String job;

    public String myJob;

    public int id;

    public String myNickName;

    //星星数
    public int star;

}
