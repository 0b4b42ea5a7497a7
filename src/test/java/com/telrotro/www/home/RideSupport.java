package com.telrotro.www.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.norrotro.network.Interface.HttpRequestManager;
import com.norrotro.network.tcp.TcpService;
import com.telrotro.www.CC;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubserver.ReplacementServer;
import stubserver.User;

/** What the ride's tests share: a passenger logged in and connected, places, location fixes, waiting. */
class RideSupport {

    /** The geocoder's places: the nearest one names a point, a name finds those that contain it. */
    @Implements(Geocoder.class)
    public static class Places {
        static final List<Address> PLACES = new ArrayList<>();

        static void add(String name, double latitude, double longitude) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, name);
            address.setLocality("北京市");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            PLACES.add(address);
        }

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address nearest = null;
            for (Address a : PLACES) {
                if (nearest == null || Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude)
                        < Math.hypot(nearest.getLatitude() - latitude, nearest.getLongitude() - longitude)) {
                    nearest = a;
                }
            }
            List<Address> found = new ArrayList<>();
            if (nearest != null) {
                found.add(nearest);
            }
            return found;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            for (Address a : PLACES) {
                if (a.getAddressLine(0).contains(name)) {
                    found.add(a);
                }
            }
            return found;
        }
    }

    static final double[] TIANANMEN = {39.9087, 116.3975}, WANGFUJING = {39.9150, 116.4110}, AIRPORT = {40.0799, 116.6031};

    static void places() {
        Places.PLACES.clear();
        Places.add("北京市东城区天安门广场", TIANANMEN[0], TIANANMEN[1]);
        Places.add("北京市东城区王府井大街", WANGFUJING[0], WANGFUJING[1]);
        Places.add("北京首都国际机场", AIRPORT[0], AIRPORT[1]);
    }

    /** A passenger (profile state as given) logged in on the server and in the app, with HTTP and TCP started. */
    static User passenger(ReplacementServer server, String phone, int profileState) {
        places();
        User user = server.logIn(phone);
        synchronized (server.state) {
            user.role = 2;
            user.state = profileState;
            user.nickName = "乘客" + phone.substring(7);
        }
        CC.putUid(user.id, user.uat, profileState);
        com.telrotro.www.model.User me = new com.telrotro.www.model.User();
        me.id = user.id;
        me.role = 2;
        me.state = profileState;
        CC.putUser(me);
        Application app = RuntimeEnvironment.getApplication();
        HttpRequestManager.init(app, ReplacementServer.HOST, ReplacementServer.TCP_PORT);
        Robolectric.buildService(TcpService.class, new Intent(app, TcpService.class)).create().startCommand(0, 1);
        return user;
    }

    /** A location fix from the GPS provider. */
    static void fix(double[] point) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(point[0]);
        location.setLongitude(point[1]);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    static String text(View textView) {
        return ((TextView) textView).getText().toString();
    }

    /** Runs the main looper until done (network replies and the geocoder arrive from other threads). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
