package com.telrotro.www.home;

import android.app.Application;

import com.norrotro.network.Interface.XkyTcpServiceManager;
import com.telrotro.www.Listener.TcpListener;

/**
 * The manifest's application; INSTANCE serves code that has no Context at hand.
 */
public class MyApplication extends Application {

    public static MyApplication INSTANCE;

    /**
     * TCP's default listener while the passenger home is not open: order pushes reopen it.
     * TcpService keeps the default listener only weakly, so this holds it.
     */
    public final TcpListener mTcpListener = new TcpListener();

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        XkyTcpServiceManager.setDefaultTcpListener(mTcpListener);
    }
}
