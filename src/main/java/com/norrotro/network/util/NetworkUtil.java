package com.norrotro.network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前可用的网络类型："wifi"、"mobile"等，没有网络为"none"
 */
public class NetworkUtil {

    public static String getCurrentAvailableNetworkType(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return String.valueOf(info.getTypeName()).toLowerCase();
    }
}
