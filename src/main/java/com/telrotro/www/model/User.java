/*
 * User model carried by the profile and sign-up responses: profile and contact details, rating,
 * balance, verification and check states, license pictures and car data. Unlike Driver, it does
 * not implement Serializable, keeps avgStars as a double and wxNumber as a String, and nests its
 * own CarTypeDetailBean with logo, brand and series in place of CarTypeDetail.
 */
package com.telrotro.www.model;

import java.util.List;

/**
 * Desc: 领域模型，用户模型
 */
public class User {

    public double avgStars;

    public String constellation;

    public long birthday;

    public int carinfoState;

    public int yanMi;

    public String headPortrait;

    public int invitationCode;

    public int balance;

    public String homeTown;

    public String carCity;

    public String carNumber;

    public int securityCertification;

    public String driverLicensePic;

    public String company;

    public String name;

    public int sex;

    public int carType;

    public int id;

    public long lastestUpdateTime;

    public int userinfoComplete;

    public String carinfoCheckNote;

    /**
     * carinfoCheckTime and carinfoCommitTime are ints, while the other time fields in this class
     * are longs.
     */
    public int carinfoCheckTime;

    public int userinfoEverPass;

    public int age;

    public String wxNumber;

    public String city;

    public String interests;

    public long registerTime;

    public String nickName;

    public String school;

    public int role;

    public int carinfoCommitTime;

    public String jpushToken;

    public String phoneNumber;

    public String userinfoCheckNote;

    public int carOwner;

    public String hauntArea;

    public List<String> photoArray;

    public long lastestCheckTime;

    public String profile;

    public String drivingLicensePic;

    public String height;

    public int emotionState;

    public String job;

    public int star;

    public int state;

    public CarTypeDetailBean carTypeDetail;

    public static class CarTypeDetailBean {

        public String logo;

        public String brand;

        public String series;
    }
}
