/*
 * Launches FlashActivity under Robolectric with a fresh stub server, runs the TcpService that its
 * start requested and lets the splash delay pass. It then builds each activity that the current
 * screen starts, in turn, until a screen starts none. Finally it prints the name of the last
 * screen and expects it to be UserEntryActivity.
 */
package com.telrotro.www;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.norrotro.network.tcp.TcpService;
import com.telrotro.www.home.FlashActivity;
import com.telrotro.www.home.UserEntryActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.ServerRule;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): runs the replacement server, launches
 * the app from its launcher under Robolectric, follows the screens it opens and says which one
 * it reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * A per-test rule, so the server runs only for this single test.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void start() throws Exception {
        // Stays null if setup fails before the service is built, so finally skips destroy.
        ServiceController<TcpService> tcp = null;
        try {
            Activity screen = Robolectric.buildActivity(FlashActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric records the TCP service start; play the host and run it.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            tcp = Robolectric.buildService(TcpService.class, service).create().startCommand(0, 1);
            // Advancing the clock by 2 s lets the splash's delayed navigation run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Only the latest screen is asked for its next start, so the walk follows a single
            // chain of screens.
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("The app started from FlashActivity and reached "
                    + screen.getClass().getSimpleName());
            assertEquals(UserEntryActivity.class, screen.getClass());
        } finally {
            // Destroying the service closes its connection even when an assertion has failed.
            if (tcp != null) {
                tcp.destroy();
            }
        }
    }
}
