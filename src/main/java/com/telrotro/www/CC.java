/*
 * Static helpers shared across the app for starting activities, sending HTTP requests through
 * HttpRequestManager and TCP commands through XkyTcpServiceManager, and keeping the logged-in
 * user's uid, token and profile. The uid and token are held in static fields backed by the
 * "COMMON" shared preferences. The getters reload from preferences when the static copy is unset,
 * and putUid writes both memory and preferences, so isLogin and createPubInfo see the latest
 * values. createPubInfo bundles these with the app's version and channel into the pub part of each
 * DefaultHttpRequest. The command constants are the TCP protocol codes that the TCP listener
 * switches on to route received packets.
 */
package com.telrotro.www;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.norrotro.network.Interface.HttpCallBack;
import com.norrotro.network.Interface.HttpRequestManager;
import com.norrotro.network.Interface.ParamEntity;
import com.norrotro.network.Interface.TcpListener;
import com.norrotro.network.Interface.XkyTcpServiceManager;
import com.telrotro.www.home.Constants;
import com.telrotro.www.home.MainActivity;
import com.telrotro.www.home.MyApplication;
import com.telrotro.www.home.UserEntryActivity;
import com.telrotro.www.model.DefaultHttpRequest;
import com.telrotro.www.model.MyProfileResponse;
import com.telrotro.www.model.NullParamInfo;
import com.telrotro.www.model.PubInfo;
import com.telrotro.www.model.User;
import com.telrotro.www.net.BitmapManager;
import com.telrotro.www.util.DeviceUtil;
import com.telrotro.www.util.SharePreferenceManager;
import com.telrotro.www.util.StringUtil;
import com.telrotro.www.widget.NetworkCircleImageView;

import java.io.File;

/**
 * 公用
 */
@SuppressWarnings("unchecked")
public class CC {
    
    /**
     * Read by the TCP listener, which drops nearby-car packets while this is false.
     */
    public static boolean ISMAINACTIVITYSHOW = false;

    // 协议指令常量
    public static final int HEART_BEAT_COMMAND  = 0;                    //心跳
    public static final int SEND_ORDER_COMMAND  = 1;                    //发起叫车
    public static final int CANCEL_ORDER_COMMAND  = 2;                  //取消订单
    public static final int COMMENT_COMMAND  = -2;                      //订单评价
    public static final int GRAB_ORDER_COMMAND  = 4;                    //抢单
    public static final int CHANGE_ORDER_COMMAND = 5;                   //改单
    public static final int PAY_COMMAND = 6;                            //订单支付
    public static final int NEARBY_CAR_COMMAND = 7;                     //周边车辆
    public static final int PRELOAD_COMMAND = 8;                        //预加载
    public static final int START_TRIP_COMMAND = 9;                     //开始行程
    public static final int END_TRIP_COMMAND = 10;                       //结束行程

    /**
     * 核心：
     * 
     * startActivity(Intent) startActivity(Context,Class)
     */

    public static void startUserEntryActivity(Activity context){
        Intent starter = new Intent(context, UserEntryActivity.class);
        // If a UserEntryActivity is already in the task, the activities above it are finished and
        // it is reused instead of a second copy being stacked.
        starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(starter);
    }

    public static void startMainActivity(Activity context) {
        Intent starter = new Intent(context, MainActivity.class);
        context.startActivity(starter);
    }

    /**
     * tarClass is a raw Class, which the class-level unchecked suppression covers.
     */
    public static void startActivity(Activity context, Class tarClass) {
        Intent starter = new Intent(context, tarClass);
        context.startActivity(starter);
    }

    public static void startActivity(Activity context, Intent it) {
        context.startActivity(it);
    }

    public static void startActivityForResult(Activity context, Class tarClass,
            int requestCode) {
        Intent starter = new Intent(context, tarClass);
        context.startActivityForResult(starter, requestCode);
    }

    /**
     * GET and POST differ only in the Volley method passed to HttpRequestManager.send; the built
     * request is returned to the caller.
     */
    public static <T> Request<T> get(String url, ParamEntity entity,
            HttpCallBack<T> callBack, Class<T> entityClass) {
        return HttpRequestManager.send(url, Request.Method.GET, entity, callBack, entityClass);
    }

    public static <T> Request<T> post(String url, ParamEntity entity,
            HttpCallBack<T> callBack, Class<T> entityClass) {

        return HttpRequestManager.send(url, Request.Method.POST, entity, callBack, entityClass);
    }
    
    /**
     * 发送TCP请求
     * @param command
     * @param paramEntity
     * @param listener
     */
    public static void sendTcpRequest(int command, ParamEntity paramEntity, TcpListener listener) {
        // Uses the application instance as the context, so this can be called without an activity.
        XkyTcpServiceManager.sendTcpRequest(MyApplication.INSTANCE, command, paramEntity, listener);
    }

    /**
     * UID and UAT cache the preference values in memory; 0 or an empty token means not loaded yet.
     */
    private static int UID;
    public static User mUser;
    public static MyProfileResponse.Data sMyProfileData;
    private static String UAT;

    public static int getUid() {
        // A cached value of 0 or less forces a reload, and the stored default is 0, so while
        // logged out every call reads preferences again.
        if (UID <= 0) {
            UID = new SharePreferenceManager("COMMON").getIntValue("UID", 0);
        }
        return UID;
    }

    /**
     * STATE is only written to preferences and is never cached; getState reads it back on each
     * call.
     */
    public static void putUid(int uid, String uat, int state) {
        UID = uid;
        UAT = uat;

        SharePreferenceManager manager = new SharePreferenceManager("COMMON");
        manager.putIntValue("UID", uid);
        manager.put("UAT", uat);
        manager.putIntValue("STATE", state);
    }

    /**
     * Unlike the three-argument form, this leaves any stored STATE untouched.
     */
    public static void putUid(int uid, String uat) {
        UID = uid;
        UAT = uat;

        SharePreferenceManager manager = new SharePreferenceManager("COMMON");
        manager.putIntValue("UID", uid);
        manager.put("UAT", uat);
    }

    public static String getUAT() {
        if (StringUtil.isEmpty(UAT)) {
            // The default is null, so a logged-out user yields null and the next call reads
            // preferences again.
            UAT = new SharePreferenceManager("COMMON").getStringValue("UAT", null);
        }
        return UAT;
    }
    
    public static int getState() {
        // Returns 0 when no state was ever stored.
        return new SharePreferenceManager("COMMON").getIntValue("STATE", 0);
    }

    /**
     * Keeps the user in mUser and also stores it as JSON under "current_user", which getUser reads
     * back.
     */
    public static void putUser(User user) {
        mUser = user;

        SharePreferenceManager manager = new SharePreferenceManager("COMMON");
        manager.putStringValue("current_user", new Gson().toJson(user));
    }

    /**
     * Always re-reads and parses the stored JSON rather than returning mUser. It refreshes mUser
     * on success, and returns null without touching mUser when nothing is stored.
     */
    public static User getUser() {
        User result = null;
        SharePreferenceManager manager = new SharePreferenceManager("COMMON");
        String user = manager.getStringValue("current_user", null);
        if (!TextUtils.isEmpty(user)) {
            mUser = new Gson().fromJson(user, User.class);
            result = mUser;
        }
        return result;
    }

    public static boolean isLogin() {
        // Both checks must pass: for example, uid 12 with no stored token gives false.
        if (getUid() > 0 && !StringUtil.isEmpty(getUAT()))
            return true;
        return false;
    }

    public static DefaultHttpRequest createDefaultUserHttpRequest() {
        DefaultHttpRequest defaultHttpRequest = new DefaultHttpRequest();
        // The param part is the JSON of an empty NullParamInfo, and the pub part carries the
        // current session.
        defaultHttpRequest.setParam(new Gson().toJson(new NullParamInfo()));
        defaultHttpRequest.setPub(new Gson().toJson(createPubInfo()));
        return defaultHttpRequest;
    }
    
    public static DefaultHttpRequest createHttpRequest(Object param, Object pub) {
        DefaultHttpRequest defaultHttpRequest = new DefaultHttpRequest();
        // A null param or pub leaves that field unset on the request instead of serializing null.
        if (param != null) {
            defaultHttpRequest.setParam(new Gson().toJson(param));
        }
        if (pub != null) {
            defaultHttpRequest.setPub(new Gson().toJson(pub));
        }
        return defaultHttpRequest;
    }
    
    /**
     * getUid and getUAT may read preferences here; when logged out the uid is 0 and the token
     * null.
     */
    public static PubInfo createPubInfo() {
        PubInfo pubInfo = new PubInfo();
        pubInfo.setUid(getUid());
        pubInfo.setUat(getUAT());
        pubInfo.setVc(DeviceUtil.getVersionCode(MyApplication.INSTANCE));
        pubInfo.setC(DeviceUtil.getChannelTag(MyApplication.INSTANCE));
        pubInfo.setV(DeviceUtil.getVersionName(MyApplication.INSTANCE));
        return pubInfo;
    }

    public static String getJsonString(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * 以url绑定NetworkImageView请使用此函数
     * 
     * @param networkImageView
     * @param url
     */
    public static void bindNetworkImageView(NetworkImageView networkImageView, String url) {
        // Every bound view shares the single ImageLoader held by the BitmapManager instance.
        networkImageView.setImageUrl(url, BitmapManager.getInstance(MyApplication.INSTANCE)
                .getImageLoader());
    }

    /**
     * 以url绑定NetworkCircleImageView请使用此函数
     * 
     * @param networkImageView
     * @param url
     */
    public static void bindNetworkCircleImageView(NetworkCircleImageView networkImageView,
            String url) {
        networkImageView.setImageUrl(url, BitmapManager.getInstance(MyApplication.INSTANCE)
                .getImageLoader());
    }

    /**
     * Only the direct entries of External_path are deleted. The result is true once the directory
     * exists and can be listed, whatever each delete returns, and false when it is missing or not
     * a directory, because listFiles then gives null.
     */
    public static boolean clearCacheDir() {
        boolean clear = false;
        File cacheFile = new File(Constants.External_path);
        if (cacheFile != null && cacheFile.exists() && cacheFile.listFiles() != null) {
            for (File f : cacheFile.listFiles()) {
                f.delete();
            }
            clear = true;
        }
        return clear;
    }

}
