/*
 * Drives the passenger home screen under Robolectric against one server kept by a class rule, with
 * the Geocoder replaced by RideSupport.Places so addresses come from a fixed list of three points.
 * Each test first logs in its own passenger through RideSupport.passenger and only then builds
 * MainActivity, because the server and the app's CC state outlive a single test. The tests then
 * feed GPS fixes, touches or clicks, and call waitFor to run the main looper until replies from
 * other threads have landed. Between them they cover the first screen and locate me, opening
 * during a trip, nearby drivers drawn as map markers, the version check dialog, and the drawer
 * menu.
 */
package com.telrotro.www.home;

import static com.telrotro.www.home.RideSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.telrotro.www.R;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Ride;
import stubserver.ServerRule;
import stubserver.User;

/** The passenger home: map, title and menu, locate me, nearby cars, the update check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RideSupport.Places.class)
public class HomeTest {

    /**
     * The field is static, so one server answers every test in the class. That is why each test
     * uses phone numbers of its own, so users and orders left by earlier tests never match.
     */
    @ClassRule public static final ServerRule SERVER = new ServerRule();

    /**
     * Sends a one-finger down, move and up at y 100, spaced 10 ms apart from the current uptime,
     * so the view sees a horizontal drag from fromX to toX. The call from 400 to 100 moves the
     * finger 300 px to the left.
     */
    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void homeShowsMapTitleAndMenuAndLocateMeCentresOnTheFix() throws Exception {
        passenger(SERVER.server, "13900000101", 2);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.default_title).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.use_car_container).getVisibility());
        // The drawer has six rows, one for each of the six screens that
        // menuOpensEachScreenAndBackClosesItFirst clicks through.
        assertEquals(6, ((ListView) home.findViewById(R.id.left_drawer_list_view)).getAdapter().getCount());
        // Before any fix, locate me has nowhere to go and leaves the map as it is.
        home.findViewById(R.id.location_image).performClick();

        // The fix reverse-geocodes to its nearest place, which is Tiananmen itself, so that
        // becomes the start address. The nearby-car manager takes the fix's latitude.
        fix(TIANANMEN);
        waitFor(() -> text(home.findViewById(R.id.tv_start_address)).equals("北京市东城区天安门广场"));
        assertEquals(TIANANMEN[0], home.mNearByCarManager.latitude, 1e-6);

        // Dragged east of the fix, the map names where it is; locate me brings it back.
        drag(home.findViewById(R.id.map), 400, 100);
        // After the drag the map's centre lies nearer the Wangfujing entry than the other two, so
        // Places names that one.
        waitFor(() -> text(home.findViewById(R.id.tv_start_address)).equals("北京市东城区王府井大街"));
        home.findViewById(R.id.location_image).performClick();
        waitFor(() -> text(home.findViewById(R.id.tv_start_address)).equals("北京市东城区天安门广场"));
        // Locate me recentres the map on the fix, so the manager's longitude is back to
        // Tiananmen's within 1e-6.
        assertEquals(TIANANMEN[1], home.mNearByCarManager.longitude, 1e-6);
    }

    @Test
    public void openedInATripShowsTheTripWithoutItsData() throws Exception {
        passenger(SERVER.server, "13900000105", 2);
        Bundle status = new Bundle();
        // The status is 2 and the bundle carries no order data, yet the home must still show the
        // in-trip title and the top waiting/working panel.
        status.putInt("KEY_CURRENT_STATUS", 2);
        Intent intent = new Intent().putExtra("EXTRA_BUNDLE_DATA", status);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("行程中", text(home.findViewById(R.id.mid_title)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.waiting_working_container_top).getVisibility());
    }

    @Test
    public void driversOnlineNearbyShowAsCarsAndFarOnesDoNot() throws Exception {
        passenger(SERVER.server, "13900000102", 2);
        // The near driver is about 0.0035 degrees from Tiananmen. The second driver sits on the
        // airport point, far from where the map is centred.
        User near = Ride.driverOnline(SERVER.server, "13800000102", 39.9120, 116.4010);
        Ride.driverOnline(SERVER.server, "13800000103", AIRPORT[0], AIRPORT[1]);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        fix(TIANANMEN);
        // A latitude above 0 shows the manager has taken the fix, so the next poll has a centre to
        // ask around.
        waitFor(() -> home.mNearByCarManager.latitude > 0);
        // The next poll (every 30 s) asks for the drivers around the map's centre.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        MapView map = home.findViewById(R.id.map);
        waitFor(() -> carAt(map, 39.9120, 116.4010));
        assertFalse(carAt(map, AIRPORT[0], AIRPORT[1]));
    }

    /**
     * Returns true if any on-screen marker lies within 1e-6 degrees of the point on both axes.
     * Markers without a position are skipped.
     */
    private static boolean carAt(MapView map, double latitude, double longitude) {
        for (Marker marker : map.getMap().getMapScreenMarkers()) {
            if (marker.getPosition() != null && Math.abs(marker.getPosition().latitude - latitude) < 1e-6
                    && Math.abs(marker.getPosition().longitude - longitude) < 1e-6) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void updateCheckOffersANewerVersionOnly() throws Exception {
        passenger(SERVER.server, "13900000103", 2);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the profile to load, so that the startup requests have been answered before
        // the test asserts that no dialog appeared.
        waitFor(() -> com.telrotro.www.CC.sMyProfileData != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // With the server's current latest version, no update dialog is shown.
        assertEquals(null, ShadowDialog.getLatestDialog());

        // Raises the latest version to 5 and builds a fresh home, so its check finds the newer
        // version and shows the notes in a dialog.
        SERVER.server.setLatestVersion(5, "修复已知问题", "https://api.service.example:8080/app.apk");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题", text(tips.findViewById(R.id.tv_content)));
        // The positive button starts an ACTION_VIEW intent whose data is the download address
        // given to the server.
        tips.findViewById(R.id.btn_positive).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://api.service.example:8080/app.apk", open.getDataString());
        // Puts the version back to 4 with no notes and no address. The server is shared, so later
        // tests in the class would otherwise get the update dialog.
        SERVER.server.setLatestVersion(4, null, null);
    }

    /** Runs the drawer's slide to its end, a frame at a time (nothing draws the views here). */
    private static void settle(DrawerLayout drawer) {
        // Sixty steps of 16 ms give the drawer about 960 ms of looper time. computeScroll advances
        // its slide on each step.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void menuOpensEachScreenAndBackClosesItFirst() throws Exception {
        passenger(SERVER.server, "13900000104", 2);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.top_more).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Back with the drawer open only closes the drawer. The activity must not be finishing
        // afterwards.
        home.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(home.isFinishing());

        Class<?>[] screens = {HistoryTripActivity.class, MyAccountActivity.class, MyInviteCodeActivity.class,
                HelpActivity.class, SettingActivity.class, AboutActivity.class};
        ListView menu = home.findViewById(R.id.left_drawer_list_view);
        for (int i = 0; i < screens.length; i++) {
            // performItemClick needs a row view, so getView builds the row for position i. The
            // click must start the screen at the same index in screens.
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
