/*
 * Keeps one lazily created Volley queue and defines HuiCuiJsonRequest, a base request that
 * attaches the common signed headers and parses the reply text through a subclass's
 * getObjectByGson. A subclass is built with a Context, and execute then adds it to the singleton's
 * queue, creating the singleton from that Context on first use.
 */
package com.norrotro.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.norrotro.network.security.SignUtil;
import com.norrotro.network.util.DeviceUtil;
import com.norrotro.network.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class RequestManager {

    public static final String TAG = RequestManager.class.getSimpleName();
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile RequestManager mInstance;
    private RequestQueue mRequestQueue;

    /**
     * Only the first Context is used; once the instance exists, later arguments are ignored.
     */
    public static RequestManager getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (RequestManager.class) {
                if (mInstance == null) {
                    mInstance = new RequestManager(ctx);
                }
            }
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    private RequestManager(Context ctx) {
        mRequestQueue = Volley.newRequestQueue(ctx);
    }

    public static abstract class HuiCuiJsonRequest<T> extends StringRequest<T> {

        private Context mContext;

        public HuiCuiJsonRequest(Context ctx, int method, String url,
                                 Response.Listener<T> listener, final Response.ErrorListener errorListener) {
            // errorListener is called without a null check, so it must not be null.
            super(method, url, listener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    errorListener.onErrorResponse(error);
                }
            });
            this.mContext = ctx;
            // The headers, including timestamp and sign, are computed once here at construction,
            // not when the request is sent.
            setAdditionalRequestHeaders(getDefaultRequestHeaders(ctx));
        }

        public HuiCuiJsonRequest(Context ctx, String url, Response.Listener<T> listener,
                                 Response.ErrorListener errorListener) {
            // Defaults the method to GET.
            this(ctx, Request.Method.GET, url, listener, errorListener);
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            String jsonStr;
            try {
                jsonStr = new String(response.data, HttpHeaderParser

                        .parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                jsonStr = new String(response.data);
            }

            T resultObject = null;

            try {
                // Any exception from the subclass parser is swallowed and success is still
                // returned with a null result, so listeners must handle null.
                resultObject = getObjectByGson(jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Response.success(resultObject, HttpHeaderParser.parseCacheHeaders(response));
        }

        public void execute() {
            // Enqueues on the singleton's queue, creating the singleton from mContext if no
            // instance exists yet.
            getInstance(mContext).mRequestQueue.add(this);
        }

        /**
         * Package-private, so only subclasses in this package can implement it.
         */
        abstract T getObjectByGson(String jsonStr) throws Exception;
    }

    /**
     * Same header set as HttpRequestManager.getDefaultRequestHeaders. The sign is computed over
     * the ten entries put before it, and the timestamp is read on each call.
     */
    private static HashMap<String, String> getDefaultRequestHeaders(Context ctx) {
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
        headers.put(Constants.KEY_SIGN, SignUtil.sign(headers));
        return headers;
    }
}
