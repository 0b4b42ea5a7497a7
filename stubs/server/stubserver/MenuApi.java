package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static stubserver.ReplacementServer.data;

/**
 * The replacement server's endpoints for the menu screens: the user's past trips and one trip's
 * detail, complaints about a trip, the user's coupons, the user's invitation code, and feedback.
 */
public class MenuApi {

    /** Page size of the trip and coupon lists (the param's offset picks the page start). */
    static final int PAGE = 20;

    /** A complaint about a trip. */
    public static class Report {
        public final int uid, taxiOrderId, reportReasonId;
        public final String content;
        public final long time = System.currentTimeMillis();

        Report(int uid, int taxiOrderId, int reportReasonId, String content) {
            this.uid = uid;
            this.taxiOrderId = taxiOrderId;
            this.reportReasonId = reportReasonId;
            this.content = content;
        }
    }

    static void install(ReplacementServer server) {
        final State state = server.state;

        // Orders that are over (ended, paid or cancelled) in which the user was passenger or driver, newest first.
        server.http("/taxi_order/history_taxi_orders", c -> {
            int uid = c.uid();
            List<Ride.Order> orders = new ArrayList<>();
            for (Ride.Order order : state.orders.values()) {
                if ((order.userId == uid || order.driverId == uid) && order.taxiOrderState >= Ride.ENDED) {
                    orders.add(order);
                }
            }
            Collections.sort(orders, new Comparator<Ride.Order>() {
                @Override
                public int compare(Ride.Order a, Ride.Order b) {
                    return a.publish_time != b.publish_time ? Long.compare(b.publish_time, a.publish_time) : b.id - a.id;
                }
            });
            return data("total_num", orders.size(), "history_taxi_orders", page(orders, c));
        });
        server.http("/taxi_order/get_history_taxi_order_detail", c -> data("history_taxi_order", ownOrder(state, c)));

        server.http("/report/report", c -> {
            Ride.Order order = ownOrder(state, c);
            String content = c.str("content");
            if (content == null || content.trim().isEmpty()) {
                throw new Refusal("Please write what happened");
            }
            state.reports.add(new Report(c.uid(), order.id, (int) c.num("reportReasonId"), content));
            return data();
        });

        // The user's coupons that can still be used, newest first.
        server.http("/wallet/coupon_list", c -> {
            int uid = c.uid();
            List<Ride.Coupon> coupons = new ArrayList<>();
            for (Ride.Coupon coupon : state.coupons) {
                if (coupon.uid == uid && coupon.state == 0 && coupon.expireTime > System.currentTimeMillis()) {
                    coupons.add(0, coupon);
                }
            }
            return data("total_num", coupons.size(), "coupons", page(coupons, c));
        });

        server.http("/code/get_invitation_code", c -> {
            User user = c.user();
            return data("invitation_code", data("id", user.id, "uid", user.id, "codeValue", user.inviteCode,
                    "avaliableNum", String.valueOf(user.inviteUses)));
        });

        server.http("/help/feedback", c -> {
            String content = c.str("content");
            if (content == null || content.trim().isEmpty()) {
                throw new Refusal("Please write your feedback first");
            }
            state.feedback.add(new State.Feedback(c.uid(), content));
            return data();
        });
    }

    /** The order named by the param's taxiOrderId, when the caller was its passenger or driver. */
    private static Ride.Order ownOrder(State state, Call c) throws Refusal {
        int uid = c.uid();
        Ride.Order order = state.orders.get((int) c.num("taxiOrderId"));
        if (order == null || (order.userId != uid && order.driverId != uid)) {
            throw new Refusal("No such trip");
        }
        return order;
    }

    private static <T> List<T> page(List<T> list, Call c) {
        int from = Math.max(0, Math.min(list.size(), (int) c.num("offset")));
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE)));
    }
}
