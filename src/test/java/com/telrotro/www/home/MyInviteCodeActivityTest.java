/*
 * Checks the invite code screen: it shows the code and the uses left as the server reports them,
 * and sharing wraps an ACTION_SEND carrying the code in a chooser.
 */
package com.telrotro.www.home;

import static com.telrotro.www.home.MenuSupport.text;
import static com.telrotro.www.home.RideSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telrotro.www.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ServerRule;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class MyInviteCodeActivityTest {

    @ClassRule public static final ServerRule SERVER = new ServerRule();

    @Test
    public void showsTheCodeWithItsUsesLeftAndSharesIt() throws Exception {
        User me = MenuSupport.logIn(SERVER.server, "13700000031", "小李");
        synchronized (SERVER.server.state) {
            // Sets the uses left to 3 on the server under its lock, so the counter text can be
            // checked against a known number.
            me.inviteUses = 3;
        }
        MyInviteCodeActivity screen = Robolectric.buildActivity(MyInviteCodeActivity.class).setup().get();
        // The code arrives from the server, so the test waits until the field is no longer empty.
        waitFor(() -> text(screen, R.id.tv_code_value).length() > 0);
        assertEquals(me.inviteCode, text(screen, R.id.tv_code_value));
        assertEquals("剩余可用次数：3", text(screen, R.id.tv_avaliable_num));

        // The share button starts a chooser. The send intent inside it must carry the share title
        // string as its subject and contain the code in its text.
        screen.findViewById(R.id.btn_wechat_invite).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(screen.getString(R.string.share_wechat_title), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(me.inviteCode));
    }
}
