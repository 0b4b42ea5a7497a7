/*
 * Checks the splash screen. It shows the version name, runs the library setup that sets the HTTP
 * server address and starts TcpService, and after its 2 s wait finishes and opens the next screen.
 * With no login the next screen is UserEntryActivity; with a stored uid and user, the choice
 * depends on the user's state and role.
 */
package com.telrotro.www.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norrotro.network.tcp.TcpService;
import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.model.User;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test builds FlashActivity directly; no server rule is used.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {

    /** Launches the splash, runs its 2 s wait, and returns the screen it opened. */
    private static String launch(FlashActivity flash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The splash finishes itself when it moves on.
        assertTrue(flash.isFinishing());
        return shadowOf(flash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsVersionInitialisesNetworkAndOpensEntryWhenNobodyIsLoggedIn() {
        // Uid 0 with an empty token stands for nobody being logged in.
        CC.putUid(0, "");
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        assertEquals("V1.0.3", ((TextView) flash.findViewById(R.id.tv_versionname)).getText().toString());
        // Idling lets initLibrary's work and the start broadcast run before the checks that
        // follow.
        shadowOf(Looper.getMainLooper()).idle();
        // initLibrary: HTTP gets its server address, TCP's start broadcast reaches the service.
        assertEquals("api.service.example", com.norrotro.network.Constants.SERVER_ADDR);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TcpService.class.getName(), service.getComponent().getClassName());
        assertEquals(UserEntryActivity.class.getName(), launch(flash));
    }

    @Test
    public void loggedInUserIsRoutedByStateAndRole() {
        // {state, role, screen}: state 0 still registering, otherwise the home of the role.
        Object[][] cases = {
                {0, 1, DriverRoleStepOneActivity.class},
                {0, 2, PassengerRoleStepOneActivity.class},
                {0, 0, SelectRoleActivity.class},
                {2, 1, MainDriverActivity.class},
                {2, 2, MainActivity.class},
        };
        // A stored uid and token make the splash read the stored user to choose its route.
        CC.putUid(7, "token");
        for (Object[] c : cases) {
            User user = new User();
            user.state = (Integer) c[0];
            user.role = (Integer) c[1];
            CC.putUser(user);
            // A new activity is built for each case after the stored user is replaced, so each one
            // sees only its own state and role.
            FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
            // The failure message names the state and role of the failing case.
            assertEquals("state " + c[0] + " role " + c[1], ((Class<?>) c[2]).getName(), launch(flash));
        }
    }
}
