/*
 * Serializable profile used for either side of a trip: EndTripResponse types both driver and
 * passenger as Driver. It holds identity, contact and personal details, rating, balance and car
 * data, with an embedded CarTypeDetail.
 */
package com.telrotro.www.model;

import java.io.Serializable;
import java.util.List;

/**
 * Desc: 司机model
 */
public class Driver implements Serializable {

    private static final long serialVersionUID = 1L;

    public long lastestUpdateTime;

    public int role;

    public String headPortrait;

    public String nickName;

    public String company;

    public long registerTime;

    public float avgStars;

    public int wxNumber;

    public String name;

    public long birthday;

    public String homeTown;

    public int yanMi;

    public int id;

    public String constellation;

    public String phoneNumber;

    public int state;

    public int sex;

    public String city;

    public String school;

    public String jpushToken;

    /**
     * CarTypeDetail is also Serializable, so this field does not stop a Driver from serializing.
     */
    public CarTypeDetail carTypeDetail;

    public long lastestCheckTime;

    public int balance;

    public int age;

    public String interests;

    public String profile;

    public int carType;

    public String job;

    public String carNumber;

    /**
     * Photos appear twice, as this list and as the raw photos string below; nothing here keeps the
     * two in step.
     */
    public List<String> photoArray;

    public String photos;       //服务器返回的照片字符串

    public int invitationCode;


}
