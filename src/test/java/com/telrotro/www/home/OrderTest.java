/*
 * Walks a passenger's order through the trip against the shared server. ordered logs in a
 * passenger, plans a route from Tiananmen to the airport with a departure time, taps use car, and
 * fills the passenger and order fields. The server's driver actions, grab, startTrip, endTrip and
 * askRating, then push changes that the home must show. grabbed and ended build on ordered for
 * later stages, and every test uses its own phone numbers because the server outlives each test.
 * The last test closes the home and times a push against the heartbeat so that the app reopens the
 * home itself.
 */
package com.telrotro.www.home;

import static com.telrotro.www.home.RideSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.telrotro.www.R;
import com.telrotro.www.map.DestinationActivity;
import com.telrotro.www.widget.CommentDialog;
import com.telrotro.www.widget.PayDialog;

import java.util.ArrayList;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Call;
import stubserver.Ride;
import stubserver.ServerRule;
import stubserver.User;

/** The order and the trip: order, the driver's pushes, cancel, pay, rate, call back, a push with home closed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RideSupport.Places.class)
public class OrderTest {

    @ClassRule public static final ServerRule SERVER = new ServerRule();

    /**
     * Both fields are set by ordered in each test. order holds the server's own object, so the
     * assertions below read state the server changes later.
     */
    private User passenger;
    private Ride.Order order;

    /** Home with a route from Tiananmen to the airport and a departure time, ordered: the server's order. */
    private ActivityController<MainActivity> ordered(String phone) throws Exception {
        passenger = passenger(SERVER.server, phone, 2);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        fix(TIANANMEN);
        waitFor(() -> text(home.get().findViewById(R.id.tv_start_address)).length() > 0);
        // Opens the destination screen for the end address, types a search and picks the airport
        // place that Places finds by name.
        Activity to = TripPlanTest.place(home, R.id.tv_end_address, DestinationActivity.class);
        ((EditText) to.findViewById(R.id.edit_text)).setText("机场");
        TripPlanTest.pick(to, "北京首都国际机场");
        // Resuming the home after the destination screen lets it show the route's cost and
        // distance panel.
        home.resume();
        waitFor(() -> home.get().findViewById(R.id.rl_cost_distance_container).getVisibility() == View.VISIBLE);
        home.get().findViewById(R.id.tv_start_time).performClick();
        // Confirms the departure-time dialog by pressing its button labelled 确定.
        TripPlanTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");

        home.get().findViewById(R.id.btn_use_car).performClick();
        // The lambda assigns the order field as it polls, so once the server holds an order for
        // this passenger the field is already set.
        waitFor(() -> (order = orderOf(passenger)) != null);
        // the reply with the order's id arrives just after
        settle();
        return home;
    }

    /**
     * Returns the last order for the user in the map's iteration order, or null. ordered runs once
     * per passenger, so at most one order matches.
     */
    private static Ride.Order orderOf(User user) {
        synchronized (SERVER.server.state) {
            Ride.Order last = null;
            for (Ride.Order order : SERVER.server.state.orders.values()) {
                if (order.userId == user.id) {
                    last = order;
                }
            }
            return last;
        }
    }

    /**
     * Returns the last call received from the passenger whose command is 0, or null if there is
     * none.
     */
    private Call lastHeartbeat() {
        Call last = null;
        for (Call call : SERVER.server.received(passenger.id)) {
            last = call.command == 0 ? call : last;
        }
        return last;
    }

    /** A driver near Tiananmen grabs the order: the home waits for boarding. */
    private User grabbed(MainActivity home, String driverPhone) throws Exception {
        // The driver comes online about 0.0028 degrees from Tiananmen, then grabs the order. The
        // home's title changes once the push arrives.
        User driver = Ride.driverOnline(SERVER.server, driverPhone, 39.9100, 116.4000);
        Ride.grab(SERVER.server, driver.id, order.id);
        waitFor(() -> "等待上车".equals(title(home)));
        return driver;
    }

    private static String title(MainActivity home) {
        return text(home.findViewById(R.id.mid_title));
    }

    @Test
    public void orderWaitsForADriverAndAnUnapprovedProfileGetsTheTip() throws Exception {
        MainActivity home = ordered("13900000301").get();
        assertEquals("等待接单", title(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.waiting_order_container).getVisibility());
        assertEquals("北京首都国际机场", order.destinationText);
        // The server's order carries a distance of 25.9 and a price of 10 + 46 = 56.
        assertEquals(25.9, order.driving_distance, 1e-9);
        assertEquals(10 + 46, order.price);
        assertEquals(Ride.WAITING, order.taxiOrderState);

        // A second passenger with profile state 1 gets a tip dialog instead of an order. Its
        // positive button opens the profile editor.
        passenger(SERVER.server, "13900000302", 1);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_use_car).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("资料审核未通过，请修改后重新提交", text(tip.findViewById(R.id.tv_content)));
        tip.findViewById(R.id.btn_positive).performClick();
        assertEquals(UserEditActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void driverGrabsStartsAndEndsTheTripAndThePayDialogShowsTheFare() throws Exception {
        MainActivity home = ordered("13900000303").get();
        grabbed(home, "13800000303");
        // The driver's name and car text carry the last four digits of the driver's phone, 0303
        // here.
        assertEquals("师傅0303", text(home.findViewById(R.id.tv_driver_name)));
        assertEquals("35出租车司机", text(home.findViewById(R.id.tv_age_job)));
        assertEquals("京A00303奥迪A4L", text(home.findViewById(R.id.tv_car_info)));

        Ride.startTrip(SERVER.server, order.id);
        waitFor(() -> "行程中".equals(title(home)));
        Ride.endTrip(SERVER.server, order.id);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
        // The pay dialog shows the order's price as plain digits, "56" for this route.
        assertEquals(String.valueOf(order.price), text(ShadowDialog.getLatestDialog().findViewById(R.id.cost_tv)));
        // The use-car panel is back once the trip has ended.
        assertEquals(View.VISIBLE, home.findViewById(R.id.use_car_container).getVisibility());
    }

    @Test
    public void callingTheDriverBackIsRecordedAndConfirmed() throws Exception {
        MainActivity home = ordered("13900000304").get();
        User driver = grabbed(home, "13800000304");
        home.findViewById(R.id.iv_phone).performClick();
        // The first dialog after the tap is taken as the loading one. The test then waits for a
        // different dialog that is showing, the notice.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != loading && ShadowDialog.getLatestDialog().isShowing());
        ArrayList<View> notice = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(notice, "已通知司机给您回电", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, notice.size());
        synchronized (SERVER.server.state) {
            // The server's most recent call-back record must run from this passenger to the
            // grabbing driver.
            Ride.BackCall call = SERVER.server.state.backCalls.get(SERVER.server.state.backCalls.size() - 1);
            assertEquals(passenger.id, call.from);
            assertEquals(driver.id, call.to);
        }

        // Called back again while the notice still shows: the new notice replaces it.
        Dialog first = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.iv_phone).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != again && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(first.isShowing());
    }

    @Test
    public void cancellingAWaitingOrderReturnsHomeToOrdering() throws Exception {
        MainActivity home = ordered("13900000305").get();
        // The right title opens the cancel screen. The test builds that screen from the captured
        // intent, because Robolectric records the start but does not run it.
        home.findViewById(R.id.right_title).performClick();
        Intent cancel = shadowOf(home).getNextStartedActivity();
        CancelOrderActivity screen = Robolectric.buildActivity(CancelOrderActivity.class, cancel).setup().get();
        screen.findViewById(R.id.rl_no_need).performClick();
        ((EditText) screen.findViewById(R.id.et_message)).setText("改坐地铁");
        screen.findViewById(R.id.btn_submit).performClick();
        assertTrue(screen.isFinishing());
        waitFor(() -> home.findViewById(R.id.use_car_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.waiting_order_container).getVisibility());
        assertEquals(Ride.CANCELLED, order.taxiOrderState);
        // The stored reason is the chosen option's text, a space, and the typed message.
        assertEquals("行程有变，不需要用车了 改坐地铁", order.cancel_reason);
    }

    /** A trip to the airport ended: the pay dialog is up. */
    private MainActivity ended(String phone, boolean coupon) throws Exception {
        MainActivity home = ordered(phone).get();
        if (coupon) {
            Ride.grantCoupon(SERVER.server, passenger.id);
        }
        // The driver's phone is 138 followed by the rest of the passenger's phone, so 13900000306
        // gives 13800000306, unique for each test.
        grabbed(home, "138" + phone.substring(3));
        Ride.startTrip(SERVER.server, order.id);
        waitFor(() -> "行程中".equals(title(home)));
        Ride.endTrip(SERVER.server, order.id);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
        return home;
    }

    @Test
    public void payingByCouponSettlesAndOpensTheRating() throws Exception {
        ended("13900000306", true);
        Dialog pay = ShadowDialog.getLatestDialog();
        // The coupon row is shown because a coupon was granted before the trip. Confirming then
        // pays with it, and the server marks the last coupon state 1.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.rl_coupon).getVisibility());
        pay.findViewById(R.id.confirm_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommentDialog);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Ride.PAID, order.taxiOrderState);
        synchronized (SERVER.server.state) {
            assertEquals(1, SERVER.server.state.coupons.get(SERVER.server.state.coupons.size() - 1).state);
        }
    }

    @Test
    public void payingByWechatGoesThroughThePaymentServiceWhichAnswersUnpaidUnlessSetToPay() throws Exception {
        MainActivity home = ended("13900000307", false);
        Dialog pay = ShadowDialog.getLatestDialog();
        // With no coupon the row is gone, so confirming pays through the payment app instead.
        assertEquals(View.GONE, pay.findViewById(R.id.rl_coupon).getVisibility());
        // The payment stand-in answers unpaid, then as the test sets it.
        payByApp(home, pay);
        assertEquals("payment cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isShowing());
        // Sets the next payment result to "success", so the second attempt settles the order and
        // opens the rating.
        Pingpp.setNextPayResult("success");
        payByApp(home, pay);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommentDialog);
    }

    private static void payByApp(MainActivity home, Dialog pay) throws Exception {
        // Drains starts left in the queue by earlier attempts, so the start read below is the one
        // for this click.
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
            // earlier starts are kept here too
        }
        pay.findViewById(R.id.confirm_button).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent charge = shadowOf(home).getNextStartedActivityForResult().intent;
        // The charge sent to the payment screen is JSON with the channel "wx".
        assertTrue(charge.getStringExtra("charge").contains("\"channel\":\"wx\""));
        // The payment activity, created from the charge, sets its own result. receiveResult hands
        // that result to the home as the answer to its request.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, charge).create().get();
        shadowOf(home).receiveResult(charge, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
    }

    @Test
    public void ratingIsStoredAndTheDriverCanAskForIt() throws Exception {
        ended("13900000308", true);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommentDialog);
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.ratingbar)).setRating(4);
        ((EditText) rating.findViewById(R.id.et_comment)).setText("很准时");
        rating.findViewById(R.id.confirm_button).performClick();
        waitFor(() -> !rating.isShowing());
        // The server stores the rating of 4 stars and the comment.
        assertEquals(4, order.star);
        assertEquals("很准时", order.comment);

        // A rating request from the server makes the home open a new CommentDialog, not the one
        // just closed.
        Ride.askRating(SERVER.server, order.id);
        waitFor(() -> ShadowDialog.getLatestDialog() != rating && ShadowDialog.getLatestDialog() instanceof CommentDialog);
    }

    @Test
    public void aPushWhileHomeIsClosedReopensItInThePushState() throws Exception {
        ActivityController<MainActivity> home = ordered("13900000309");
        // The home is destroyed, but the TCP service started in passenger keeps running and
        // receives the push.
        home.pause().stop().destroy();
        User driver = Ride.driverOnline(SERVER.server, "13800000309", 39.9100, 116.4000);
        // Heartbeats go out 6 s apart; the first packet read after one goes to its listener. Push 1 s before the next.
        Call beat = lastHeartbeat();
        // Polls for up to 500 × 20 ms, about 10 s, until a newer command-0 call shows up.
        for (int i = 0; i < 500 && lastHeartbeat() == beat; i++) {
            Thread.sleep(20);
        }
        assertTrue(lastHeartbeat() != beat);
        // Five seconds after a beat, with beats 6 s apart, the grab lands about 1 s before the
        // next one.
        Thread.sleep(5000);
        Ride.grab(SERVER.server, driver.id, order.id);
        // With no home open, the app starts MainActivity from the application context, carrying
        // the push.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The heartbeat's own reply, left unread, is read alone 2 s later: let it pass before the home sends again.
        Thread.sleep(3000);
        Intent reopen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopen.getComponent().getClassName());
        // A home built from the reopening intent must show the waiting-for-boarding state with the
        // grabbing driver's name.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, reopen).setup().get();
        assertEquals("等待上车", title(again));
        assertEquals("师傅0309", text(again.findViewById(R.id.tv_driver_name)));
    }
}
