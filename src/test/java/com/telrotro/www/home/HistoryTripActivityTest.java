/*
 * Lists the logged-in passenger's past trips and opens them. The trip helper writes orders
 * straight into the stub server's state, and the list loads them from there. The first test checks
 * the empty message, then that only this passenger's paid and ended trips are listed, newest
 * first. It also checks that a row opens its detail with the order id, and that the detail's help
 * button opens the complaint screen for that order. The second test sends touch events to the list
 * to check how far the pull-to-refresh header is pulled when a drag reaches the list's top only
 * part way through.
 */
package com.telrotro.www.home;

import static com.telrotro.www.home.MenuSupport.text;
import static com.telrotro.www.home.RideSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.telrotro.www.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ReplacementServer;
import stubserver.Ride;
import stubserver.ServerRule;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class HistoryTripActivityTest {

    @ClassRule public static final ServerRule SERVER = new ServerRule();

    /** An order of the passenger's in the server's state, at the given step of the ride. */
    static Ride.Order trip(ReplacementServer server, User passenger, User driver, String from, String to,
                           long minutesAgo, int step, int star) {
        // The server's threads read this state, so it is written under its lock.
        synchronized (server.state) {
            Ride.Order order = new Ride.Order();
            // Each id is one more than the number of orders, so the first order gets 1 and the
            // second gets 2; order id and taxiOrderId are kept equal.
            order.id = order.taxiOrderId = server.state.orders.size() + 1;
            order.userId = order.myId = passenger.id;
            order.myNickName = passenger.nickName;
            order.myPhoto = "https://" + ReplacementServer.HOST + ":8080/pic/me.jpg";
            order.driverId = driver.id;
            order.nickName = driver.nickName;
            order.photo = "https://" + ReplacementServer.HOST + ":8080/pic/driver.jpg";
            order.originText = from;
            order.destinationText = to;
            // minutesAgo is turned into milliseconds, so 30 gives a publish time 1,800,000 ms
            // before now.
            order.publish_time = System.currentTimeMillis() - minutesAgo * 60000;
            order.taxiOrderState = step;
            order.star = star;
            server.state.orders.put(order.id, order);
            return order;
        }
    }

    @Test
    public void pastTripsAreListedNewestFirstAndOpenTheirDetail() throws Exception {
        ReplacementServer server = SERVER.server;
        User me = MenuSupport.logIn(server, "13700000001", "小明");
        HistoryTripActivity none = Robolectric.buildActivity(HistoryTripActivity.class).setup().get();
        // The message appears only after the empty result has loaded.
        waitFor(() -> none.findViewById(R.id.textViewMessage).getVisibility() == View.VISIBLE);
        assertEquals("您目前还没有历史行程哦", text(none, R.id.textViewMessage));

        User driver = Ride.driverOnline(server, "13700000002", 39.9, 116.4);
        // Of the four trips below, the waiting trip and the other passenger's paid trip must not
        // be listed.
        trip(server, me, driver, "天安门", "王府井", 90, Ride.PAID, 4);
        Ride.Order newest = trip(server, me, driver, "王府井", "首都机场", 30, Ride.ENDED, 5);
        trip(server, me, driver, "首都机场", "天安门", 5, Ride.WAITING, 0);
        trip(server, server.logIn("13700000003"), driver, "西单", "东单", 1, Ride.PAID, 3);

        HistoryTripActivity trips = Robolectric.buildActivity(HistoryTripActivity.class).setup().get();
        ListView list = trips.findViewById(R.id.history_listview);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The wrapped adapter holds the loaded rows without the header, so a count of 2 means
        // exactly the paid trip and the ended trip.
        waitFor(() -> rows.getCount() == 2);
        // The ended trip from 30 minutes ago comes before the paid trip from 90 minutes ago.
        assertEquals("首都机场", text(rows.getView(0, null, list), R.id.end_location_tv));
        assertEquals("天安门", text(rows.getView(1, null, list), R.id.start_location_tv));

        // Row 0 sits under the list's pull-to-refresh header.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        Intent open = shadowOf(trips).getNextStartedActivity();
        // The detail screen receives the order id under INTENT_INFO_KEY.
        assertEquals(newest.id, open.getIntExtra("INTENT_INFO_KEY", 0));
        HistoryTripDetailActivity detail = Robolectric.buildActivity(HistoryTripDetailActivity.class, open).setup().get();
        // The detail fields fill in only after the order has loaded from the server.
        waitFor(() -> text(detail, R.id.user).length() > 0);
        assertEquals("小明", text(detail, R.id.user));
        assertEquals(driver.nickName, text(detail, R.id.driver));
        // The rating bar shows the order's star value, which is 5.
        assertEquals(5, ((RatingBar) detail.findViewById(R.id.ratingbarId)).getRating(), 0);

        detail.findViewById(R.id.need_help_btn).performClick();
        Intent help = shadowOf(detail).getNextStartedActivity();
        assertEquals(HelpComplainActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(newest.id, help.getIntExtra("INTENT_INFO_KEY", 0));
    }

    /**
     * Sends one touch event at x 100 and the given y, with down and event times of 0, then idles
     * so that posted work runs.
     */
    private static void touch(ListView list, int action, int y) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A drag that starts with the header off screen pulls it only from where the list reached its top. */
    @Test
    public void aDragThatScrollsBackToTheTopPullsTheHeaderFromThere() throws Exception {
        User me = MenuSupport.logIn(SERVER.server, "13700000004", "小红");
        User driver = Ride.driverOnline(SERVER.server, "13700000005", 39.9, 116.4);
        // Ten trips, from 100 down to 91 minutes old, give the list enough rows to scroll.
        for (int i = 0; i < 10; i++) {
            trip(SERVER.server, me, driver, "天安门", "王府井", 100 - i, Ride.PAID, 4);
        }
        HistoryTripActivity trips = Robolectric.buildActivity(HistoryTripActivity.class).setup().get();
        ListView list = trips.findViewById(R.id.history_listview);
        // The adapter's count includes the header, so a count above 10 means all ten rows arrived.
        waitFor(() -> list.getAdapter().getCount() > 10);
        // The drag starts further down and scrolls the list back to its top.
        list.scrollListBy(300);
        touch(list, MotionEvent.ACTION_DOWN, 300);
        // This 100 px move happens while the list is not at its top, so it must not pull the
        // header.
        touch(list, MotionEvent.ACTION_MOVE, 400);
        list.scrollListBy(-300);
        // Two scrolls of 300 px bring the list back to its top.
        list.scrollListBy(-300);
        // Counted from y 400, the last move before the list reached its top, the pull is 20 px;
        // counted from the down at 300, it would be 120 px.
        touch(list, MotionEvent.ACTION_MOVE, 420);
        assertEquals(0, list.getFirstVisiblePosition());
        // The header still shows its pull-down title.
        assertEquals("下拉刷新", text(trips, R.id.headerViewTitle));
    }
}
