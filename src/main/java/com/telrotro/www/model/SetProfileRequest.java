/*
 * Profile-update model that Android can pass between components as a Parcelable. writeToParcel
 * writes every field in a fixed order, and the Parcel constructor reads them back in exactly that
 * order. The two lists must stay in step: adding, removing or reordering a field in one but not
 * the other shifts every later read. CREATOR is the entry point Android uses to rebuild single
 * instances and arrays.
 */
package com.telrotro.www.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SetProfileRequest implements Parcelable {
    public int balance;

    public long birthday;

    public String city;

    public String company;

    public String constellation;

    public String home_town;

    public String interests;

    public String hauntArea;

    public String job;

    public String height;

    public String jpushToken;

    public long lastestCheckTime;

    public long lastestUpdateTime;

    public String name;

    public String nickName;

    public String phoneNumber;

    /**
     * photos and photoArray are both written with writeStringList and rebuilt with
     * createStringArrayList, so a null list comes back as null rather than empty.
     */
    public List<String> photos;

    public String profile;

    public String headPortrait;

    public long registerTime;

    public int role;

    public String school;

    public int sex;

    public int state;

    public String wx_number;

    public int yanMi;

    public float avgStars;

    public int invitationCode;

    public List<String> photoArray;

    public int age;

    public int emotionState;

    public int carType;

    public String carCity;

    public String carNumber;

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in declaration order without consulting flags; null strings are recorded by the
     * Parcel and come back as null from readString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.balance);
        dest.writeLong(this.birthday);
        dest.writeString(this.city);
        dest.writeString(this.company);
        dest.writeString(this.constellation);
        dest.writeString(this.home_town);
        dest.writeString(this.interests);
        dest.writeString(this.hauntArea);
        dest.writeString(this.job);
        dest.writeString(this.height);
        dest.writeString(this.jpushToken);
        dest.writeLong(this.lastestCheckTime);
        dest.writeLong(this.lastestUpdateTime);
        dest.writeString(this.name);
        dest.writeString(this.nickName);
        dest.writeString(this.phoneNumber);
        dest.writeStringList(this.photos);
        dest.writeString(this.profile);
        dest.writeString(this.headPortrait);
        dest.writeLong(this.registerTime);
        dest.writeInt(this.role);
        dest.writeString(this.school);
        dest.writeInt(this.sex);
        dest.writeInt(this.state);
        dest.writeString(this.wx_number);
        dest.writeInt(this.yanMi);
        dest.writeFloat(this.avgStars);
        dest.writeInt(this.invitationCode);
        dest.writeStringList(this.photoArray);
        dest.writeInt(this.age);
        dest.writeInt(this.emotionState);
        dest.writeInt(this.carType);
        dest.writeString(this.carCity);
        dest.writeString(this.carNumber);
    }

    /**
     * Leaves every number at zero and every reference null; callers then set fields directly.
     */
    public SetProfileRequest() {
    }

    /**
     * Reads in the same sequence that writeToParcel writes: balance is the first int and birthday
     * the next long. Swapping two reads of different types would misread every field after them.
     */
    protected SetProfileRequest(Parcel in) {
        this.balance = in.readInt();
        this.birthday = in.readLong();
        this.city = in.readString();
        this.company = in.readString();
        this.constellation = in.readString();
        this.home_town = in.readString();
        this.interests = in.readString();
        this.hauntArea = in.readString();
        this.job = in.readString();
        this.height = in.readString();
        this.jpushToken = in.readString();
        this.lastestCheckTime = in.readLong();
        this.lastestUpdateTime = in.readLong();
        this.name = in.readString();
        this.nickName = in.readString();
        this.phoneNumber = in.readString();
        this.photos = in.createStringArrayList();
        this.profile = in.readString();
        this.headPortrait = in.readString();
        this.registerTime = in.readLong();
        this.role = in.readInt();
        this.school = in.readString();
        this.sex = in.readInt();
        this.state = in.readInt();
        this.wx_number = in.readString();
        this.yanMi = in.readInt();
        this.avgStars = in.readFloat();
        this.invitationCode = in.readInt();
        this.photoArray = in.createStringArrayList();
        this.age = in.readInt();
        this.emotionState = in.readInt();
        this.carType = in.readInt();
        this.carCity = in.readString();
        this.carNumber = in.readString();
    }

    /**
     * Android finds this through a public static field named exactly CREATOR; createFromParcel
     * delegates to the protected constructor above.
     */
    public static final Parcelable.Creator<SetProfileRequest> CREATOR = new Parcelable.Creator<SetProfileRequest>() {
        @Override
        public SetProfileRequest createFromParcel(Parcel source) {
            return new SetProfileRequest(source);
        }

        @Override
        public SetProfileRequest[] newArray(int size) {
            return new SetProfileRequest[size];
        }
    };
}
