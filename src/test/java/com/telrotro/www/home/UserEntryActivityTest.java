/*
 * Checks with Robolectric that the entry screen's login and register buttons each start
 * LoginActivity with a boolean extra under UserEntryActivity.TAG, false for login and true for
 * register. It also checks that the entry screen finishes only when that screen returns RESULT_OK.
 */
package com.telrotro.www.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telrotro.www.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserEntryActivityTest {

    /** Clicks the button and returns the LoginActivity intent it started. */
    private static Intent click(UserEntryActivity entry, int button) {
        entry.findViewById(button).performClick();
        // getNextStartedActivity removes and returns the next intent started, so each click reads
        // the intent it caused; if nothing was started it gives null and the next line fails.
        Intent login = shadowOf(entry).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return login;
    }

    @Test
    public void buttonsOpenLoginInTheirModeAndEntryClosesOnceLoggedIn() {
        UserEntryActivity entry = Robolectric.buildActivity(UserEntryActivity.class).setup().get();
        // The default passed is the opposite of the expected value, so a missing extra fails the
        // check instead of passing.
        assertFalse(click(entry, R.id.btn_login).getBooleanExtra(UserEntryActivity.TAG, true));
        Intent register = click(entry, R.id.btn_register);
        assertTrue(register.getBooleanExtra(UserEntryActivity.TAG, false));

        // Robolectric routes the result to onActivityResult under the request code the register
        // intent was started with; a cancel must leave the entry screen open.
        shadowOf(entry).receiveResult(register, Activity.RESULT_CANCELED, null);
        assertFalse(entry.isFinishing());
        shadowOf(entry).receiveResult(register, Activity.RESULT_OK, null);
        assertTrue(entry.isFinishing());
    }
}
