package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static stubserver.ReplacementServer.data;

/**
 * The ride on the replacement server: TCP 1 send order, 2 cancel, 6 pay, 7 nearby drivers, 8 preload,
 * 0 heartbeat; HTTP call back and trip rating. The app has no driver workflow, so the server plays the
 * drivers: the control methods below (for tests) and /control/ endpoints (for the start command) put a
 * driver online, let it grab the oldest waiting order, start and end the trip and ask for a rating, each
 * pushed to the passenger's TCP socket. Coupons are granted by control and settle a whole fare.
 */
public class Ride {

    /** taxiOrderState */
    public static final int WAITING = 1, GRABBED = 2, STARTED = 3, ENDED = 4, PAID = 5, CANCELLED = 6;
    /** pay_channel */
    static final List<String> CHANNELS = Arrays.asList("", "coupon", "wx", "alipay");
    static final List<String> CANCEL_REASONS = Arrays.asList("", "已有朋友帮我叫车", "司机迟迟未到", "行程有变，不需要用车了");
    /** Nearby drivers are those within this distance of the passenger. */
    static final double NEARBY_KM = 5;
    /** Fare: 10 yuan covers the first 3 km, then 2 yuan a km, rounded up to whole yuan. */
    static final int BASE_FARE = 10, BASE_KM = 3, FARE_PER_KM = 2;

    /** An order, shaped as the app's model.TaxiOrder (both id and taxiOrderId); my* is the passenger. */
    public static class Order {
        public int id, taxiOrderId, userId, taxiOrderState, price, pay_channel, star, age, myId, myAge;
        public double driving_distance;
        public long publish_time, cancel_time;
        public String originText, destinationText, cancel_reason;
        /** [longitude, latitude] as text */
        public List<String> origin, destination;
        public String nickName, job, photo, carNumber, myNickName, myJob, myPhoto;
        public Map<String, Object> carTypeDetail;
        public transient int driverId;
        public transient String comment, chargeId;
        transient double[] from, to;
    }

    /** A driver the server has online, where it is, and the order it is on (0 when free). */
    public static class Online {
        public final int uid;
        public double latitude, longitude;
        public int orderId;

        Online(int uid) {
            this.uid = uid;
        }
    }

    /** A coupon, shaped as the app's model.Coupon; state 0 usable, 1 used up. */
    public static class Coupon {
        public int id, uid, avaliableNum, state;
        public int type = 1;
        public long expireTime, provideTime;
        public String coupon_source, coupon_type_title, coupon_type_describe;
    }

    /** A passenger's call back to a driver. */
    public static class BackCall {
        public final int from, to;
        public final long time = System.currentTimeMillis();

        BackCall(int from, int to) {
            this.from = from;
            this.to = to;
        }
    }

    static void install(final ReplacementServer server) {
        final State state = server.state;

        server.tcp(0, c -> data());
        server.tcp(1, c -> {
            JsonObject from = c.param.getAsJsonObject("origin"), to = c.param.getAsJsonObject("destination");
            if (from == null || to == null) {
                throw new Refusal("Please choose where from and where to");
            }
            User passenger = c.user();
            Order order = new Order();
            order.id = order.taxiOrderId = state.orders.size() + 1;
            order.userId = order.myId = passenger.id;
            order.myNickName = passenger.nickName;
            order.myJob = passenger.job;
            order.myAge = passenger.age;
            order.myPhoto = passenger.headPortrait;
            order.from = new double[] {Call.num(from, "latitude"), Call.num(from, "longitude")};
            order.to = new double[] {Call.num(to, "latitude"), Call.num(to, "longitude")};
            order.origin = Arrays.asList(String.valueOf(order.from[1]), String.valueOf(order.from[0]));
            order.destination = Arrays.asList(String.valueOf(order.to[1]), String.valueOf(order.to[0]));
            order.originText = c.str("originText");
            order.destinationText = c.str("destinationText");
            long time = (long) c.num("publishOrderTime");
            order.publish_time = time > 0 ? time : System.currentTimeMillis();
            double km = km(order.from[0], order.from[1], order.to[0], order.to[1]);
            order.driving_distance = Math.round(km * 10) / 10.0;
            order.price = BASE_FARE + (int) Math.ceil(Math.max(0, km - BASE_KM) * FARE_PER_KM);
            order.taxiOrderState = WAITING;
            state.orders.put(order.id, order);
            return data("taxiOrderId", order.id);
        });
        server.tcp(2, c -> {
            Order order = own(state, c);
            if (order.taxiOrderState != WAITING && order.taxiOrderState != GRABBED) {
                throw new Refusal("This order can no longer be cancelled");
            }
            int reason = (int) c.num("cancelReason");
            String note = c.str("cancelNote");
            order.cancel_reason = (reason > 0 && reason < CANCEL_REASONS.size() ? CANCEL_REASONS.get(reason) : "")
                    + (note == null || note.isEmpty() ? "" : " " + note);
            order.taxiOrderState = CANCELLED;
            order.cancel_time = System.currentTimeMillis();
            Online driver = state.online.get(order.driverId);
            if (driver != null && driver.orderId == order.id) {
                driver.orderId = 0;
            }
            return data("taxiOrderId", order.id);
        });
        server.tcp(6, c -> {
            Order order = own(state, c);
            if (order.taxiOrderState != ENDED) {
                throw new Refusal(order.taxiOrderState == PAID ? "This order is paid already" : "This trip has not ended");
            }
            if ((int) c.num("amount") != order.price) {
                throw new Refusal("The amount is not this order's fare");
            }
            String channel = c.str("channel");
            if ("coupon".equals(channel)) {
                Coupon coupon = usableCoupon(state, order.userId);
                if (coupon == null) {
                    throw new Refusal("You have no coupon to use");
                }
                coupon.state = --coupon.avaliableNum > 0 ? 0 : 1;
                order.pay_channel = CHANNELS.indexOf(channel);
                order.taxiOrderState = PAID;
                return data();
            }
            if (!CHANNELS.contains(channel) || channel.isEmpty()) {
                throw new Refusal("Please choose how to pay");
            }
            // The payment service can't be had: the charge is made here and stays unpaid.
            order.pay_channel = CHANNELS.indexOf(channel);
            order.chargeId = "ch_" + order.id + "_" + System.currentTimeMillis();
            return data("charge", data("id", order.chargeId, "object", "charge", "channel", channel,
                    "order_no", String.valueOf(order.id), "amount", order.price * 100, "currency", "cny",
                    "subject", "车费", "body", order.originText + " - " + order.destinationText, "paid", false));
        });
        server.tcp(7, c -> {
            double lat = c.num("latitude"), lng = c.num("longitude");
            List<Object> near = new ArrayList<>();
            for (Online driver : state.online.values()) {
                double km = km(lat, lng, driver.latitude, driver.longitude);
                if (driver.orderId == 0 && km <= NEARBY_KM) {
                    near.add(data("dis", Math.round(km * 1000),
                            "location", Arrays.asList(String.valueOf(driver.longitude), String.valueOf(driver.latitude))));
                }
            }
            return data("near_drivers", near);
        });
        server.tcp(8, c -> {
            User user = c.user();
            Order unfinished = null;
            for (Order order : state.orders.values()) {
                if (order.userId == user.id && order.taxiOrderState >= WAITING && order.taxiOrderState <= ENDED) {
                    unfinished = order;
                }
            }
            // unfinish_operate as the home screen reads it: 1 waiting, 2 in trip, 4 to pay
            return data("role", user.role, "balance", 0, "coupon", usableCoupon(state, user.id),
                    "unfinish_taxi_order", unfinished == null ? null : data("taxi_order", unfinished,
                            "unfinish_operate", unfinished.taxiOrderState == ENDED ? 4 : unfinished.taxiOrderState == WAITING ? 1 : 2));
        });

        server.http("/taxi_order/back_call", c -> {
            int to = (int) c.num("toUid");
            if (!state.online.containsKey(to)) {
                throw new Refusal("This driver can't be called");
            }
            state.backCalls.add(new BackCall(c.uid(), to));
            return data();
        });
        server.http("/comment/commit_comment", c -> {
            Order order = own(state, c);
            int star = (int) c.num("star");
            if (order.taxiOrderState != ENDED && order.taxiOrderState != PAID) {
                throw new Refusal("This trip has not ended");
            }
            if (star < 1 || star > 5) {
                throw new Refusal("Please give 1 to 5 stars");
            }
            order.star = star;
            order.comment = c.str("content");
            return data();
        });

        // Control for the start command (query parameters); each answers the order or driver it acted on.
        server.http("/control/driver_online", c -> data("driver", driverOnline(server, c.fields.get("phone"),
                Double.parseDouble(c.fields.get("lat")), Double.parseDouble(c.fields.get("lng"))).id));
        server.http("/control/grab", c -> data("taxiOrderId", grab(server, control(c, "driver")).id));
        server.http("/control/start_trip", c -> data("taxiOrderId", startTrip(server, control(c, "order")).id));
        server.http("/control/end_trip", c -> data("taxiOrderId", endTrip(server, control(c, "order")).id));
        server.http("/control/ask_rating", c -> data("taxiOrderId", askRating(server, control(c, "order")).id));
        server.http("/control/grant_coupon", c -> data("coupon", grantCoupon(server, control(c, "uid")).id));
    }

    /** Puts the driver with this phone online at the point (signed up as an approved driver when new). */
    public static User driverOnline(ReplacementServer server, String phone, double latitude, double longitude) throws Refusal {
        synchronized (server.state) {
            State state = server.state;
            User user = state.userByPhone(Accounts.phone(phone));
            if (user == null) {
                user = state.register(phone);
            }
            if (user.role != 1) {
                user.role = 1;
                user.state = 2;
                user.nickName = user.nickName != null ? user.nickName : "师傅" + phone.substring(7);
                user.age = user.age > 0 ? user.age : 35;
                user.job = user.job != null ? user.job : "出租车司机";
                user.carNumber = user.carNumber != null ? user.carNumber : "京A" + phone.substring(6);
                State.Series series = state.carBrands.get(0).series.get(0);
                user.carType = series.id;
                user.carTypeDetail = new User.CarTypeDetail();
                user.carTypeDetail.brand = series.brand.brand_name;
                user.carTypeDetail.series = series.series_name;
            }
            Online online = state.online.get(user.id);
            if (online == null) {
                state.online.put(user.id, online = new Online(user.id));
            }
            online.latitude = latitude;
            online.longitude = longitude;
            return user;
        }
    }

    /** The free online driver takes the oldest waiting order: pushes 4 (GRAB_ORDER) to the passenger. */
    public static Order grab(ReplacementServer server, int driverId) throws Refusal {
        synchronized (server.state) {
            State state = server.state;
            Online driver = state.online.get(driverId);
            if (driver == null || driver.orderId != 0) {
                throw new Refusal("This driver is not online and free");
            }
            for (Order order : state.orders.values()) {
                if (order.taxiOrderState == WAITING) {
                    User user = state.users.get(driverId);
                    order.taxiOrderState = GRABBED;
                    order.driverId = driverId;
                    order.nickName = user.nickName;
                    order.job = user.job;
                    order.age = user.age;
                    order.photo = user.headPortrait;
                    order.carNumber = user.carNumber;
                    order.carTypeDetail = carTypeDetail(user);
                    driver.orderId = order.id;
                    server.push(order.userId, 4, data("driver", driverView(user), "taxiOrder", order,
                            "notification_type", 4, "content", "司机已接单",
                            "driver_geo", Arrays.asList(driver.longitude, driver.latitude)));
                    return order;
                }
            }
            throw new Refusal("No order is waiting");
        }
    }

    /** The driver picked the passenger up: pushes 9 (START_TRIP). */
    public static Order startTrip(ReplacementServer server, int orderId) throws Refusal {
        synchronized (server.state) {
            Order order = at(server.state, orderId, GRABBED);
            order.taxiOrderState = STARTED;
            Online driver = server.state.online.get(order.driverId);
            server.push(order.userId, 9, data("driver", driverView(server.state.users.get(order.driverId)), "taxiOrder", order,
                    "notification_type", 9, "content", "行程开始", "driver_geo", Arrays.asList(driver.longitude, driver.latitude)));
            return order;
        }
    }

    /** The trip is over at the destination, the driver free again: pushes 10 (END_TRIP) with the fare. */
    public static Order endTrip(ReplacementServer server, int orderId) throws Refusal {
        synchronized (server.state) {
            Order order = at(server.state, orderId, STARTED);
            order.taxiOrderState = ENDED;
            Online driver = server.state.online.get(order.driverId);
            driver.orderId = 0;
            driver.latitude = order.to[0];
            driver.longitude = order.to[1];
            server.push(order.userId, 10, tripData(server.state, order));
            return order;
        }
    }

    /** Asks the passenger to rate the ended trip: pushes -2 (COMMENT). */
    public static Order askRating(ReplacementServer server, int orderId) throws Refusal {
        synchronized (server.state) {
            Order order = server.state.orders.get(orderId);
            if (order == null || (order.taxiOrderState != ENDED && order.taxiOrderState != PAID)) {
                throw new Refusal("This trip has not ended");
            }
            server.push(order.userId, -2, tripData(server.state, order));
            return order;
        }
    }

    /** Gives the user a coupon for one whole fare, valid 30 days. */
    public static Coupon grantCoupon(ReplacementServer server, int uid) throws Refusal {
        synchronized (server.state) {
            if (!server.state.users.containsKey(uid)) {
                throw new Refusal("No such user");
            }
            Coupon coupon = new Coupon();
            coupon.id = server.state.coupons.size() + 1;
            coupon.uid = uid;
            coupon.avaliableNum = 1;
            coupon.provideTime = System.currentTimeMillis();
            coupon.expireTime = coupon.provideTime + 30L * 24 * 3600 * 1000;
            coupon.coupon_type_title = "免单券";
            coupon.coupon_type_describe = "抵扣一次行程的全部车费";
            coupon.coupon_source = "平台赠送";
            server.state.coupons.add(coupon);
            return coupon;
        }
    }

    static Coupon usableCoupon(State state, int uid) {
        for (Coupon coupon : state.coupons) {
            if (coupon.uid == uid && coupon.state == 0 && coupon.expireTime > System.currentTimeMillis()) {
                return coupon;
            }
        }
        return null;
    }

    /** EndTripResponse's data: driver, passenger, the passenger's usable coupon, the order. */
    private static Map<String, Object> tripData(State state, Order order) {
        return data("driver", driverView(state.users.get(order.driverId)), "passenger", driverView(state.users.get(order.userId)),
                "coupon", usableCoupon(state, order.userId), "taxiOrder", order);
    }

    /** A user as the app's model.Driver reads it (its wxNumber is a number, so it is left out). */
    private static Map<String, Object> driverView(User user) {
        return data("id", user.id, "role", user.role, "nickName", user.nickName, "age", user.age, "sex", user.sex,
                "job", user.job, "headPortrait", user.headPortrait, "phoneNumber", user.phoneNumber,
                "carNumber", user.carNumber, "carType", user.carType, "carTypeDetail", carTypeDetail(user));
    }

    private static Map<String, Object> carTypeDetail(User user) {
        return user.carTypeDetail == null ? null
                : data("id", user.carType, "brand", user.carTypeDetail.brand, "carSeries", user.carTypeDetail.series);
    }

    /** The caller's own order named by the param's taxiOrderId. */
    private static Order own(State state, Call c) throws Refusal {
        Order order = state.orders.get((int) c.num("taxiOrderId"));
        if (order == null || order.userId != c.uid()) {
            throw new Refusal("No such order");
        }
        return order;
    }

    private static Order at(State state, int orderId, int orderState) throws Refusal {
        Order order = state.orders.get(orderId);
        if (order == null || order.taxiOrderState != orderState) {
            throw new Refusal("The order is not at that step");
        }
        return order;
    }

    private static int control(Call c, String key) throws Refusal {
        try {
            return Integer.parseInt(c.fields.get(key));
        } catch (NumberFormatException e) {
            throw new Refusal("Please give " + key);
        }
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
