/*
 * Wraps one private SharedPreferences file of MyApplication.INSTANCE, so it needs no Context
 * argument but requires the application object to exist first. Every put commits synchronously on
 * the calling thread and ignores the result of commit. put is the string setter under another
 * name.
 */
package com.telrotro.www.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telrotro.www.home.MyApplication;

/**
 * One SharedPreferences file of the application, named by the caller.
 */
public class SharePreferenceManager {

    private final SharedPreferences mPreferences;

    public SharePreferenceManager(String fileName) {
        mPreferences = MyApplication.INSTANCE.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public int getIntValue(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putIntValue(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    public String getStringValue(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putStringValue(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public void put(String key, String value) {
        putStringValue(key, value);
    }
}
