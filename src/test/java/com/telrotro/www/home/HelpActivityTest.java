/*
 * Logs a user in on the stub server, checks that HelpActivity loads its help page with the uid
 * appended, and opens FeedbackActivity from the title's right-hand button. Sending empty feedback
 * shows a toast and keeps the screen open. Real text is stored by the server under that uid, after
 * which the screen finishes.
 */
package com.telrotro.www.home;

import static com.telrotro.www.home.RideSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.telrotro.www.R;
import com.telrotro.www.net.HttpConstants;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerRule;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @ClassRule public static final ServerRule SERVER = new ServerRule();

    /**
     * Builds a new FeedbackActivity from the given intent, types the text and presses submit, so
     * each call is a separate attempt.
     */
    private static FeedbackActivity send(Intent open, String text) {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText(text);
        feedback.findViewById(R.id.btn_submit).performClick();
        return feedback;
    }

    @Test
    public void helpPageLoadsWithTheUidAndFeedbackIsStoredButNotWhenEmpty() throws Exception {
        User me = MenuSupport.logIn(SERVER.server, "13700000041", "小王");
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The page URL is HTTP_HELP followed by the user's id.
        assertEquals(HttpConstants.HTTP_HELP + me.id, shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());

        help.findViewById(R.id.tv_right).performClick();
        Intent open = shadowOf(help).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), open.getComponent().getClassName());

        FeedbackActivity empty = send(open, "");
        assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
        // The screen not finishing shows that the empty text never left it.
        assertFalse(empty.isFinishing());

        FeedbackActivity sent = send(open, "希望可以开发票");
        // The screen finishing is the sign that the server accepted the feedback.
        waitFor(sent::isFinishing);
        // Holding the server state's lock keeps the server's request threads from changing the
        // list while it is read.
        synchronized (SERVER.server.state) {
            assertEquals(1, SERVER.server.state.feedback.size());
            assertEquals(me.id, SERVER.server.state.feedback.get(0).uid);
            assertEquals("希望可以开发票", SERVER.server.state.feedback.get(0).content);
        }
    }
}
