/*
 * Keeps all of the replacement server's data in plain maps and lists, so it is lost on restart.
 * The constructor seeds five car brands, each series id being 100 times the brand's position plus
 * the series' position (the first brand's series are 101, 102, 103).
 */
package stubserver;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The replacement server's state, in memory. Handlers run under its lock (synchronized (state));
 * a test that reads or changes it directly takes the lock too.
 */
public class State {

    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** The SMS code last sent to each phone; it stays valid until the next one. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Uploaded pictures by file name, served under /pic/. */
    public final Map<String, byte[]> pictures = new HashMap<>();
    public final List<Feedback> feedback = new ArrayList<>();
    /** The update check offers latestVersion to clients below it; 4 is the app's own versionCode. */
    public int latestVersion = 4;
    public String updateDesc;
    public String updateUrl;
    public final List<String> openCities = new ArrayList<>(Arrays.asList("北京", "上海", "广州", "深圳", "杭州"));
    public final List<String> readyCities = new ArrayList<>(Arrays.asList("成都", "武汉", "南京"));
    public final List<String> waitCities = new ArrayList<>(Arrays.asList("西安", "重庆"));
    public final List<Brand> carBrands = new ArrayList<>();
    /** The legacy news API: categories, summaries, and each legacy userId's favourite summary ids, newest first. */
    public final List<Legacy.Category> categories = new ArrayList<>();
    public final List<Legacy.Summary> summaries = new ArrayList<>();
    public final Map<String, List<String>> favourites = new HashMap<>();
    /** The ride (Ride.java): orders by id, drivers online, coupons, passengers' call backs. */
    public final Map<Integer, Ride.Order> orders = new LinkedHashMap<>();
    public final Map<Integer, Ride.Online> online = new LinkedHashMap<>();
    public final List<Ride.Coupon> coupons = new ArrayList<>();
    public final List<Ride.BackCall> backCalls = new ArrayList<>();
    /** Complaints about trips (MenuApi.java). */
    public final List<MenuApi.Report> reports = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    State() {
        String[][] cars = {
                {"A", "奥迪", "A4L", "A6L", "Q5"},
                {"B", "宝马", "3系", "5系", "X3"},
                {"B", "本田", "雅阁", "思域"},
                {"D", "大众", "帕萨特", "迈腾", "朗逸"},
                {"F", "丰田", "凯美瑞", "卡罗拉"},
        };
        for (String[] car : cars) {
            Brand brand = new Brand();
            brand.firstLetter = car[0];
            brand.brand_name = car[1];
            for (int i = 2; i < car.length; i++) {
                Series series = new Series();
                series.id = 100 * (carBrands.size() + 1) + i - 1;
                series.series_name = car[i];
                series.brand = brand;
                brand.series.add(series);
            }
            carBrands.add(brand);
        }
    }

    public User userByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phoneNumber.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    User userByInviteCode(String code) {
        for (User user : users.values()) {
            if (user.inviteCode.equals(code)) {
                return user;
            }
        }
        return null;
    }

    public Series series(int id) {
        for (Brand brand : carBrands) {
            for (Series series : brand.series) {
                if (series.id == id) {
                    return series;
                }
            }
        }
        return null;
    }

    /** Makes and keeps a 6-digit code for the phone; the SMS gateway can't be had, so it is logged. */
    public String sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        ReplacementServer.log("SMS code for " + phone + ": " + code);
        return code;
    }

    /** A new user: no role yet, signing up (state 0), with an invitation code of its own. */
    public User register(String phone) {
        User user = new User();
        user.id = users.size() + 1;
        user.phoneNumber = phone;
        user.registerTime = user.lastestUpdateTime = System.currentTimeMillis();
        do {
            user.inviteCode = String.valueOf(100000 + random.nextInt(900000));
        } while (userByInviteCode(user.inviteCode) != null);
        user.inviteUses = 5;
        users.put(user.id, user);
        return user;
    }

    /** Issues a new token (uat) to the user; the previous one stops working. */
    public String logIn(User user) {
        return user.uat = new BigInteger(128, random).toString(16);
    }

    /** CarTypeResponse's brand, with its series. */
    public static class Brand {
        public String firstLetter;
        public String brand_name;
        public List<Series> series = new ArrayList<>();
    }

    public static class Series {
        public int id;
        public String series_name;
        public transient Brand brand;
    }

    public static class Feedback {
        public final int uid;
        public final String content;
        public final long time = System.currentTimeMillis();

        public Feedback(int uid, String content) {
            this.uid = uid;
            this.content = content;
        }
    }
}
