/*
 * Holds one Volley queue, created with a HurlStack, and sends HttpJsonRequest objects through it.
 * init must run before send: it sets the server address and port in Constants and creates the
 * single instance, and send returns null until that has happened. getDefaultRequestHeaders builds
 * the common header map, with a signature over the other entries.
 */
package com.norrotro.network.Interface;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.norrotro.network.Constants;
import com.norrotro.network.HttpJsonRequest;
import com.norrotro.network.RequestManager;
import com.norrotro.network.security.SignUtil;
import com.norrotro.network.util.DeviceUtil;
import com.norrotro.network.util.NetworkUtil;

import java.util.HashMap;

public class HttpRequestManager {

    public static final String TAG = "yDemo " + HttpRequestManager.class.getSimpleName();
    private static HttpRequestManager mInstance;
    private RequestQueue mRequestQueue;

    /**
     * Only the first call creates the instance and stores addr and port; later calls return that
     * instance and ignore their arguments. The lock is RequestManager.class, the same one
     * RequestManager.getInstance uses.
     */
    public static HttpRequestManager init(Context ctx, String addr, int port) {
        if (mInstance == null) {
            synchronized (RequestManager.class) {
                if (mInstance == null) {
                    Constants.SERVER_ADDR = addr;
                    Constants.SERVER_PORT = port;
                    mInstance = new HttpRequestManager(ctx);
                }
            }
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * Replacing the queue redirects later send calls; setting it to null makes send return null.
     */
    public void setRequestQueue(RequestQueue mRequestQueue) {
        this.mRequestQueue = mRequestQueue;
    }

    private HttpRequestManager(Context ctx) {
        //这里也可以定制网络层的一些逻辑
        mRequestQueue = Volley.newRequestQueue(ctx, new HurlStack());
    }

    /**
     * Enqueues a new request and returns it so the caller can cancel it. Returns null when init
     * has not run or the queue is null.
     */
    public static <T> Request<T> send(String url, int method, ParamEntity paramEntity,
                                      final HttpCallBack<T> callBack, Class<T> clazz) {
        if (mInstance != null) {
            RequestQueue requestQueue = mInstance.getRequestQueue();
            if (requestQueue != null) {
                HttpJsonRequest<T> request = new HttpJsonRequest<T>(url, method, paramEntity, callBack, clazz);
                requestQueue.add(request);
                return request;
            }
        }
        return null;
    }

    /**
     * Each call reads a fresh timestamp, so the sign differs from call to call and the map should
     * be built once per request.
     */
    public static HashMap<String, String> getDefaultRequestHeaders(Context ctx) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put(Constants.KEY_UID, DeviceUtil.getUid(ctx));
        headers.put(Constants.KEY_VERSION, DeviceUtil.getVersionName(ctx));
        headers.put(Constants.KEY_PROTOCOL_VERSION, Constants.PROTOCOL_VERSION);
        headers.put(Constants.KEY_DEVICE_TYPE, Constants.DEVICE_TYPE + "");
        headers.put(Constants.KEY_NETWORK_TYPE, NetworkUtil.getCurrentAvailableNetworkType(ctx));
        headers.put(Constants.KEY_OS_VERSION, DeviceUtil.getOsVersion());
        headers.put(Constants.KEY_CHANNEL, DeviceUtil.getChannelTag(ctx));
        headers.put(Constants.KEY_TIMESTAMP, "" + System.currentTimeMillis());
        headers.put(Constants.KEY_SCREEN_SIZE, DeviceUtil.getScreenResolution(ctx));
        headers.put(Constants.KEY_LOCATION, DeviceUtil.getLocation());
        // Added last so that the signature covers the ten entries put before it; the sign entry is
        // not part of its own input.
        headers.put(Constants.KEY_SIGN, SignUtil.sign(headers));
        return headers;
    }
}
