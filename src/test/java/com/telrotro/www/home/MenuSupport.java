/*
 * Gives the menu screens' tests one logged-in user, known to both the server and the app, and
 * reads TextView text from a view tree or from an activity's window.
 */
package com.telrotro.www.home;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norrotro.network.Interface.HttpRequestManager;
import com.telrotro.www.CC;

import org.robolectric.RuntimeEnvironment;

import stubserver.ReplacementServer;
import stubserver.User;

/** What the menu screens' tests share: a user logged in on the server and in the app, reading text. */
class MenuSupport {

    /** The user with this phone logged in, named, with HTTP started and no cached profile. */
    static User logIn(ReplacementServer server, String phone, String nickName) {
        User user = server.logIn(phone);
        // The server's state is changed under its lock, because the server answers requests on
        // other threads.
        synchronized (server.state) {
            user.role = 2;
            user.nickName = nickName;
        }
        // Stores the server's id, token and state in CC, so the app's requests go out as this
        // user.
        CC.putUid(user.id, user.uat, user.state);
        // Clearing the cached profile makes a screen fetch the profile again instead of reusing
        // one from an earlier test.
        CC.sMyProfileData = null;
        HttpRequestManager.init(RuntimeEnvironment.getApplication(), ReplacementServer.HOST, ReplacementServer.TCP_PORT);
        return user;
    }

    static String text(View root, int id) {
        // The view at id must be a TextView; any other view type throws ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }
}
