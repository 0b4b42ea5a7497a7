/*
 * Registered broadcast receiver whose onReceive ignores every intent it receives.
 */
package com.telrotro.www.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
