/*
 * Files complaints from HelpComplainActivity, which receives the order id under INTENT_INFO_KEY. A
 * trip is written into the stub server's state for a logged-in passenger. Text of only spaces is
 * refused on screen, while a real complaint is stored with its user, order and text, and the
 * screen closes with a thanks toast. A complaint about another passenger's trip is refused by the
 * server, which leaves the screen open with an error toast and stores nothing more.
 */
package com.telrotro.www.home;

import static com.telrotro.www.home.RideSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.telrotro.www.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.MenuApi;
import stubserver.ReplacementServer;
import stubserver.Ride;
import stubserver.ServerRule;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class HelpComplainActivityTest {

    @ClassRule public static final ServerRule SERVER = new ServerRule();

    /**
     * Builds a new screen for the order, types the text and presses submit.
     */
    private static HelpComplainActivity complain(int orderId, String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpComplainActivity.class);
        intent.putExtra("INTENT_INFO_KEY", orderId);
        HelpComplainActivity screen = Robolectric.buildActivity(HelpComplainActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_feedback)).setText(text);
        screen.findViewById(R.id.btn_submit).performClick();
        return screen;
    }

    @Test
    public void aComplaintAboutTheTripIsStoredAndAnEmptyOneIsRefused() throws Exception {
        ReplacementServer server = SERVER.server;
        User me = MenuSupport.logIn(server, "13700000011", "小红");
        // Puts a driver online at the given latitude and longitude, so the trip has a driver.
        User driver = Ride.driverOnline(server, "13700000012", 39.9, 116.4);
        // A paid trip, 30 minutes old, rated 2.
        Ride.Order mine = HistoryTripActivityTest.trip(server, me, driver, "天安门", "王府井", 30, Ride.PAID, 2);

        // Text of only spaces counts as empty.
        HelpComplainActivity empty = complain(mine.id, "   ");
        assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        HelpComplainActivity sent = complain(mine.id, "司机绕路了");
        waitFor(sent::isFinishing);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.thanks_for_feedback), ShadowToast.getTextOfLatestToast());
        synchronized (server.state) {
            assertEquals(1, server.state.reports.size());
            MenuApi.Report report = server.state.reports.get(0);
            assertEquals(me.id, report.uid);
            assertEquals(mine.id, report.taxiOrderId);
            assertEquals("司机绕路了", report.content);
        }

        // Someone else's trip: the server refuses, the screen stays for another try.
        Ride.Order theirs = HistoryTripActivityTest.trip(server, server.logIn("13700000013"), driver, "西单", "东单", 5, Ride.PAID, 4);
        HelpComplainActivity refused = complain(theirs.id, "司机绕路了");
        // The submit button is enabled again once the refused request has returned, so the test
        // waits for that before checking the toast.
        waitFor(() -> refused.findViewById(R.id.btn_submit).isEnabled());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.feedback_error), ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());
        // The refusal stored no second report.
        assertEquals(1, server.state.reports.size());
    }
}
