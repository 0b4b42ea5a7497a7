package com.norrotro.network.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 请求头里的设备信息
 */
public class DeviceUtil {

    /**
     * 用户id：登录后保存在COMMON配置里的UID，未登录为0
     */
    public static String getUid(Context ctx) {
        return String.valueOf(ctx.getSharedPreferences("COMMON", Context.MODE_PRIVATE).getInt("UID", 0));
    }

    public static String getVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 渠道号：manifest里application的meta-data "CHANNEL"
     */
    public static String getChannelTag(Context ctx) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getScreenResolution(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * 位置（"经度,纬度"）：没有缓存的位置，所以为空
     */
    public static String getLocation() {
        return "";
    }
}
