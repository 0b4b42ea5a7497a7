/*
 * Adds two lookups to the inherited device helpers: the installed version code and the screen
 * width.
 */
package com.telrotro.www.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The network library's device facts, plus the two the app alone reads.
 */
public class DeviceUtil extends com.norrotro.network.util.DeviceUtil {

    /**
     * The manifest's versionCode; 0 if the package can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getScreenWidth(Context context) {
        // Pixel width as DisplayMetrics reports it for the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
