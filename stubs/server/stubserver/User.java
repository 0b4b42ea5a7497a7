package stubserver;

import java.util.List;

/**
 * A user of the replacement server, shaped as the app's model.User reads it (Gson field names);
 * transient fields stay on the server.
 */
public class User {

    public int id;
    /** 0 none yet, 1 driver, 2 passenger. */
    public int role;
    /** 0 signing up, 1 profile saved but incomplete, 2 profile complete (approved). */
    public int state;
    public int sex;
    public int age;
    public int carType;
    public int emotionState;
    /** The invitation code this user signed up with, 0 for none. */
    public int invitationCode;
    public long birthday;
    public long registerTime;
    public long lastestUpdateTime;
    public String phoneNumber;
    public String nickName;
    public String name;
    public String headPortrait;
    public String city;
    public String homeTown;
    public String job;
    public String company;
    public String school;
    public String height;
    public String interests;
    public String hauntArea;
    public String profile;
    public String constellation;
    public String wxNumber;
    public String jpushToken;
    public String carCity;
    public String carNumber;
    public List<String> photoArray;
    public CarTypeDetail carTypeDetail;
    /** The token (uat) that the last log-in issued. */
    public transient String uat;
    /** This user's own invitation code and how many more sign-ups it takes. */
    public transient String inviteCode;
    public transient int inviteUses;

    /** model.User.CarTypeDetailBean */
    public static class CarTypeDetail {
        public String brand;
        public String series;
    }
}
