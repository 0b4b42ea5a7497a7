/*
 * Checks the account screen's coupon list. With no coupons the empty message shows; once coupons
 * are granted, only the user's own coupons that are still in state 0 are listed.
 */
package com.telrotro.www.home;

import static com.telrotro.www.home.MenuSupport.text;
import static com.telrotro.www.home.RideSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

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
public class MyAccountActivityTest {

    @ClassRule public static final ServerRule SERVER = new ServerRule();

    @Test
    public void theUsersUsableCouponsAreListedAndNoneShowsTheEmptyState() throws Exception {
        ReplacementServer server = SERVER.server;
        User me = MenuSupport.logIn(server, "13700000021", "小刚");
        MyAccountActivity none = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // The coupons load from the server off the main thread, so the test waits for the message
        // to become visible rather than checking at once.
        waitFor(() -> none.findViewById(R.id.textViewMessage).getVisibility() == View.VISIBLE);
        assertEquals("您目前还没有优惠券哦", text(none, R.id.textViewMessage));

        // Three coupons go out: one to this user, one to another user, and a third to this user
        // that is then set to state 1. Only the first should be listed.
        Ride.grantCoupon(server, me.id);
        Ride.grantCoupon(server, server.logIn("13700000022").id);
        Ride.Coupon used = Ride.grantCoupon(server, me.id);
        synchronized (server.state) {
            used.state = 1;
        }

        // A second screen is built so it loads the coupons granted above.
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        ListView list = account.findViewById(R.id.list_view);
        // The list has header views, so its adapter is a HeaderViewListAdapter. The wrapped
        // adapter counts coupon rows only, leaving the headers out.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The count is 0 until the reply arrives. After that it must be exactly 1.
        waitFor(() -> rows.getCount() > 0);
        assertEquals(1, rows.getCount());
        View row = rows.getView(0, null, list);
        assertEquals("免单券", text(row, R.id.coupon_type_title));
        assertEquals("来源：平台赠送", text(row, R.id.coupon_source));
        assertEquals("使用限制：抵扣一次行程的全部车费", text(row, R.id.coupon_limit));
    }
}
