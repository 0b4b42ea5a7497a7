package com.telrotro.www.home;

import android.app.Application;

/**
 * The manifest's application; INSTANCE serves code that has no Context at hand.
 */
public class MyApplication extends Application {

    public static MyApplication INSTANCE;

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
    }
}
