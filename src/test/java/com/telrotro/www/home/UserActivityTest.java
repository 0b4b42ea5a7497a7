/*
 * Checks the read-only profile screen against profiles written into a shared replacement server:
 * the stored fields and photos must be shown, and a failed load must offer a retry that succeeds
 * once the token is valid again. profile and pages are reused by UserEditActivityTest.
 */
package com.telrotro.www.home;

import static com.telrotro.www.home.MenuSupport.text;
import static com.telrotro.www.home.RideSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.telrotro.www.CC;
import com.telrotro.www.R;

import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ReplacementServer;
import stubserver.ServerRule;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    @ClassRule public static final ServerRule SERVER = new ServerRule();

    /** A user whose stored profile has a job, a city and these photos, logged in. */
    static User profile(ReplacementServer server, String phone, String nickName, String... photos) {
        // MenuSupport.logIn creates the user and signs the app in; the fields below are then set
        // on the server's record.
        User user = MenuSupport.logIn(server, phone, nickName);
        // The writes hold the server state's lock, since the server may read these records while
        // it answers requests.
        synchronized (server.state) {
            user.sex = 1;
            user.job = "教师";
            user.city = "北京";
            user.photoArray = Arrays.asList(photos);
        }
        return user;
    }

    /** The banner's pages, as the photo views it shows. */
    static ViewPager pages(UserActivity screen) {
        // The banner view wraps a ViewPager as its first child, and that pager's adapter count is
        // the number of photos shown.
        return (ViewPager) ((ViewGroup) screen.findViewById(R.id.banner_splash_pager)).getChildAt(0);
    }

    @Test
    public void showsTheStoredProfileAndItsPhotos() throws Exception {
        profile(SERVER.server, "13700000061", "小周", "https://api.example:8080/pic/a.jpg", "https://api.example:8080/pic/b.jpg");
        UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        // The profile arrives over the network, so the test waits until a nickname appears.
        waitFor(() -> text(screen, R.id.nickName_tv).length() > 0);
        assertEquals("小周", text(screen, R.id.nickName_tv));
        assertEquals("男", text(screen, R.id.sex_tv));
        assertEquals("教师", text(screen, R.id.job_tv));
        assertEquals("北京", text(screen, R.id.city_tv));
        assertEquals(2, pages(screen).getAdapter().getCount());
    }

    @Test
    public void aFailedLoadOffersRetryAndRetryLoadsTheProfile() throws Exception {
        User me = profile(SERVER.server, "13700000062", "小吴");
        // An expired token makes the first load fail, which should show a dialog with a retry
        // button.
        CC.putUid(me.id, "expired", me.state);
        UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.button_retry) != null);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());

        // Restoring the real token before the retry click lets the second request succeed on the
        // same screen.
        CC.putUid(me.id, me.uat, me.state);
        retry.findViewById(R.id.button_retry).performClick();
        waitFor(() -> text(screen, R.id.nickName_tv).length() > 0);
        assertEquals("小吴", text(screen, R.id.nickName_tv));
    }
}
