/*
 * Drives the settings and about screens in Robolectric. The profile they show is placed straight
 * into the static CC.sMyProfileData cache, and the tests check the shown phone, approval label and
 * version, where each row navigates, and that log-out ends the session. The settings helper must
 * fill the cache before it builds the activity, because the screen reads it during setup. Each
 * call overwrites the cache, so a screen built earlier keeps whatever it had already rendered.
 */
package com.telrotro.www.home;

import static com.telrotro.www.home.MenuSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.model.MyProfileResponse;
import com.telrotro.www.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** The settings screen over a cached profile in this approval state. */
    private static SettingActivity settings(int state) {
        // The cached profile is replaced as a whole on every call, so one test's approval state is
        // never merged with another's.
        CC.sMyProfileData = new MyProfileResponse.Data();
        CC.sMyProfileData.user = new User();
        CC.sMyProfileData.user.phoneNumber = "13700000051";
        CC.sMyProfileData.user.state = state;
        // setup() runs create, start and resume, so the views are already filled when this
        // returns.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String opened(SettingActivity settings, int row) {
        settings.findViewById(row).performClick();
        // getNextStartedActivity removes the intent it returns, so each row click must be followed
        // by exactly one call here.
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsPhoneAndStateAndTheStateRowOpensProfileOrEditor() {
        // The test expects state 2 to show the approved label and open the read-only profile, and
        // state 1 below to open the editor instead.
        SettingActivity approved = settings(2);
        assertEquals("13700000051", text(approved, R.id.tv_phone_num));
        assertEquals("已认证", text(approved, R.id.tv_approve_state));
        assertEquals("V1.0.3", text(approved, R.id.tv_versionname));
        assertEquals(UserActivity.class.getName(), opened(approved, R.id.rl_approve_state));
        assertEquals(LegislationClauseActivity.class.getName(), opened(approved, R.id.rl_legislation_clause));

        SettingActivity pending = settings(1);
        assertEquals("未认证", text(pending, R.id.tv_approve_state));
        assertEquals(UserEditActivity.class.getName(), opened(pending, R.id.rl_approve_state));
    }

    @Test
    public void logOutClearsTheLoginFinishesEveryScreenAndOpensTheEntry() {
        // With a login stored beforehand CC.isLogin() is true, so the assertFalse after the click
        // shows that log-out cleared it.
        CC.putUid(5, "token", 2);
        // A second, unrelated screen is opened first so that the test also checks log-out
        // finishing every open activity, not only the settings screen.
        AboutActivity under = Robolectric.buildActivity(AboutActivity.class).setup().get();
        SettingActivity settings = settings(2);

        settings.findViewById(R.id.btn_login_out).performClick();
        assertTrue(under.isFinishing());
        assertTrue(settings.isFinishing());
        assertFalse(CC.isLogin());
        Intent entry = shadowOf(settings).getNextStartedActivity();
        assertEquals(UserEntryActivity.class.getName(), entry.getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheAppAndItsVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.about), text(about, R.id.tv_main_title));
        // The About layout gives no ids to its name and version, so they are reached by position
        // as the root's second and third children.
        ViewGroup root = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.app_name), ((TextView) root.getChildAt(1)).getText().toString());
        assertEquals("V1.0.3", ((TextView) root.getChildAt(2)).getText().toString());
    }
}
