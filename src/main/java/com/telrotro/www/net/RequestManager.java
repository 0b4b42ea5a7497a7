/*
 * Builds typed HTTP requests against the endpoints in HttpConstants and runs them on one shared
 * Volley queue. Each concrete request hides its constructor behind newInstance, which fills in the
 * URL and, for POSTs, the field that getParams later sends; the caller then calls execute to
 * enqueue it. HuiCuiJsonRequest holds the shared behaviour: signed default headers attached at
 * construction, an error listener that logs before forwarding, and response decoding that hands
 * the text to the subclass's getObjectByGson. A mapping failure becomes a ParseError delivered to
 * the error listener instead of the success listener.
 */
package com.telrotro.www.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.telrotro.www.model.DetailAttr;
import com.telrotro.www.model.FavoriteSummary;
import com.telrotro.www.model.HomeCategory;
import com.telrotro.www.model.HomeSummary;
import com.telrotro.www.model.SmsResponseData;
import com.telrotro.www.model.Status;
import com.norrotro.network.StringRequest;
import com.norrotro.network.security.SignUtil;
import com.telrotro.www.util.DeviceUtil;
import com.telrotro.www.util.L;
import com.telrotro.www.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求管家类
 */
public class RequestManager {

    public static final String TAG = RequestManager.class.getSimpleName();

    /**
     * Created lazily on the first getInstance call, then reused by every request's execute, so all
     * requests share mRequestQueue.
     */
    private static RequestManager mInstance;
    private RequestQueue mRequestQueue;

    /**
     * Double-checked creation under the class lock. Only the Context from the very first call
     * builds the queue; contexts passed on later calls are ignored.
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

    /**
     * Exposes the shared queue so requests built elsewhere can be added to the same one.
     */
    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * Private so the queue is only ever built through getInstance.
     */
    private RequestManager(Context ctx) {
        mRequestQueue = Volley.newRequestQueue(ctx);
    }

    /**
     * Base for every request here. T is the parsed reply type, and subclasses only choose the URL,
     * the method, the params and how the body text becomes T.
     */
    public abstract static class HuiCuiJsonRequest<T> extends StringRequest<T> {

        private Context mContext;

        /**
         * Defaults to GET; the requests that send params use the constructor below with POST.
         */
        public HuiCuiJsonRequest(Context ctx, String url, Response.Listener<T> listener, final Response.ErrorListener errorListener) {
            this(ctx, Method.GET, url, listener, errorListener);
        }

        public HuiCuiJsonRequest(Context ctx, int method, String url, Response.Listener<T> listener, final Response.ErrorListener errorListener) {
            // Wraps the caller's listener so every failure is logged first, including the
            // ParseError from parseNetworkResponse. errorListener must be non-null, or the wrapper
            // throws NullPointerException when an error arrives.
            super(method, url, listener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    L.d(TAG, ">>>response error: ", error.getMessage());
                    errorListener.onErrorResponse(error);
                }
            });

            mContext = ctx;
            // Headers are computed once, here. Their timestamp, network type and location reflect
            // construction time, not send time, so a request built long before execute carries the
            // older values.
            setAdditionalRequestHeaders(RequestManager.getDefaultRequestHeaders(mContext));
            L.d(TAG, ">>>url:", url);
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            String string;
            T result = null;
            try {
                // Uses the charset named in the Content-Type header; Volley's parseCharset falls
                // back to ISO-8859-1 when none is given.
                string = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                // Reached only when the header names a charset the platform does not support;
                // decoding then uses the platform default charset.
                string = new String(response.data);
            }
            L.d(TAG, ">>>response:", string);

            try {
                // Any exception from the subclass mapper, including Gson syntax errors, is turned
                // into a ParseError so the failure reaches the error listener.
                result = getObjectByGson(string);
            } catch (Exception e) {
                e.printStackTrace();
                return Response.error(new ParseError(e));
            }

            // A null result still counts as success (Gson returns null for an empty body), so
            // success listeners may receive null. The cache entry comes from the response headers.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        }


        public void execute() {

            // Uses this request's context only if the singleton does not exist yet; otherwise the
            // existing queue is used.
            RequestManager.getInstance(mContext).mRequestQueue.add(this);
        }

        /**
         * 将返回的字符串转化为相应的类对象
         */
        abstract T getObjectByGson(String json) throws Exception;
    }

    /**
     * Builds the header map sent with every request: identity, app and OS versions, channel,
     * network type, screen size, location and a millisecond timestamp. SignUtil.sign receives the
     * map as filled so far, so the sign entry must stay last. A header added after it would not be
     * covered by the signature.
     */
    private static HashMap<String, String> getDefaultRequestHeaders(Context ctx) {
        HashMap<String, String> defaultRequestHeaders = new HashMap<>();
        //userId
        defaultRequestHeaders.put("userId", DeviceUtil.getUid(ctx));
        //version
        defaultRequestHeaders.put("version", DeviceUtil.getVersionName(ctx));
        // Protocol Version
        defaultRequestHeaders.put("protocolVersion", "1.0.1");
        // device type
        defaultRequestHeaders.put("deviceType", "1"); //1:Android
        //network type
        defaultRequestHeaders.put("networkType", NetworkUtil.getCurrentAvailableNetworkType(ctx));
        //OS Version
        defaultRequestHeaders.put("osVersion", DeviceUtil.getOsVersion());
        // channel
        defaultRequestHeaders.put("channel", DeviceUtil.getChannelTag(ctx));
        //timeStamp
        defaultRequestHeaders.put("timestamp", "" + System.currentTimeMillis());
        //screen size
        defaultRequestHeaders.put("screenSize", DeviceUtil.getScreenResolution(ctx));

        defaultRequestHeaders.put("location", DeviceUtil.getLocation());
        //add sign
        defaultRequestHeaders.put("sign", SignUtil.sign(defaultRequestHeaders));
        return defaultRequestHeaders;
    }

    /**
     * Fetches the category list with a plain GET and no parameters.
     */
    public static class CategoriesRequest extends HuiCuiJsonRequest<HomeCategory> {


        private CategoriesRequest(Context ctx, String url, Response.Listener<HomeCategory> listener, Response.ErrorListener errorListener) {
            super(ctx, url, listener, errorListener);
        }

        @Override
        HomeCategory getObjectByGson(String json) {
            return new Gson().fromJson(json, HomeCategory.class);
        }

        public static CategoriesRequest newInstance(Context ctx, Response.Listener<HomeCategory> listener, Response.ErrorListener errorListener) {

            String uri = HttpConstants.HTTP_REQUEST_URI_CATEGORIES;
            return new CategoriesRequest(ctx, uri, listener, errorListener);
        }
    }


    /**
     * Paged summary list for one category, sent as a GET; all paging values travel in the URL.
     */
    public static class SummariesRequest extends HuiCuiJsonRequest<HomeSummary> {


        private SummariesRequest(Context ctx, String url, Response.Listener<HomeSummary> listener, Response.ErrorListener errorListener) {
            super(ctx, url, listener, errorListener);
        }

        @Override
        HomeSummary getObjectByGson(String json) {
            return new Gson().fromJson(json, HomeSummary.class);
        }

        public static SummariesRequest newInstance(Context ctx, Response.Listener<HomeSummary> listener,
                                                   Response.ErrorListener errorListener,
                                                   String nextPage, String currentId, String categoryId, int type, long publishTime) {
            // categoryId fills both the path segment and the categoryId query value. Example:
            // categoryId "5", nextPage "2", currentId "17", type 1, publishTime 1500 gives
            // summaries/5?nextPage=2&currentId=17&categoryId=5&type=1&publishTime=1500 after the
            // base. Values are inserted as they are, so they must already be URL-safe, and a null
            // string appears as the text null.
            String uri = String.format(HttpConstants.HTTP_REQUEST_URI_SUMMARIES,
                    categoryId, nextPage, currentId, categoryId, type, publishTime);
            return new SummariesRequest(ctx, uri, listener, errorListener);
        }
    }
    /**
     * Fetches one summary's detail; the id becomes the last path segment.
     */
    public static class DetailAttrRequest extends HuiCuiJsonRequest<DetailAttr> {

        private DetailAttrRequest(Context ctx, String url, Response.Listener<DetailAttr> listener, Response.ErrorListener errorListener) {
            super(ctx, url, listener, errorListener);
        }

        @Override
        DetailAttr getObjectByGson(String json) {
            return new Gson().fromJson(json, DetailAttr.class);
        }

        public static DetailAttrRequest newInstance(Context ctx, Response.Listener<DetailAttr> listener,
                                                   Response.ErrorListener errorListener,String id
        ) {
            String uri = String.format(HttpConstants.HTTP_REQUEST_URI_SUMMARY_DETAIL,
                    id );
            return new DetailAttrRequest(ctx, uri, listener, errorListener);
        }
    }

    /**
     * Extends the raw base type, so the mapper is declared to return Object. Gson still builds a
     * FavoriteSummary, which then reaches the FavoriteSummary listener.
     */
    public static class GetFavoritesRequest extends HuiCuiJsonRequest {

        private GetFavoritesRequest(Context ctx, String url, Response.Listener<FavoriteSummary> listener, Response.ErrorListener errorListener) {
            super(ctx, url, listener, errorListener);
        }

        @Override
        Object getObjectByGson(String json) {
            return new Gson().fromJson(json, FavoriteSummary.class);
        }

        public static GetFavoritesRequest newInstance(Context ctx, Response.Listener<FavoriteSummary> listener, Response.ErrorListener errorListener, String nextPage, String currentId, long publishTime) {
            // publishTime is a long printed in decimal. For example, nextPage "1", currentId "9"
            // and publishTime 300 give getFavorites?nextPage=1&currentId=9&publishTime=300.
            String uri = String.format(HttpConstants.HTTP_REQUEST_URI_GET_FAVORITES,
                    nextPage, currentId, publishTime);
            return new GetFavoritesRequest(ctx, uri, listener, errorListener);
        }
    }

    /**
     * POSTs a favorite for one summary and maps the reply to Status.
     */
    public static class AddFavoriteRequest extends HuiCuiJsonRequest<Status> {


        /**
         * Set by newInstance after construction and read by getParams when the request is sent, so
         * it must be assigned before execute.
         */
        private String mSummaryId;

        private AddFavoriteRequest(Context ctx, int method, String url, Response.Listener<Status> listener, Response.ErrorListener errorListener) {
            super(ctx, method, url, listener, errorListener);
        }

        public static AddFavoriteRequest newInstance(Context ctx,
                                                     Response.Listener<Status> listener, Response.ErrorListener errorListener, String summaryId) {
            String uri = HttpConstants.HTTP_REQUEST_URI_ADD_FAVORITE;
            AddFavoriteRequest request = new AddFavoriteRequest(ctx, Method.POST, uri, listener, errorListener);
            request.mSummaryId = summaryId;

            return request;
        }

        /**
         * Sends a single param named json that holds a JSON object. For example, summaryId "42"
         * gives json={"summaryId":"42"}, while a null id is dropped by JSONObject.put and leaves
         * json={}.
         */
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> map = new HashMap<String, String>();
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("summaryId", mSummaryId);
                map.put("json", jObj.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        Status getObjectByGson(String json) {
            return new Gson().fromJson(json, Status.class);
        }
    }


    /**
     * Same shape as AddFavoriteRequest, posting the same json param to the remove endpoint.
     */
    public static class RemoveFavoriteRequest extends HuiCuiJsonRequest<Status> {


        private String mSummaryId;

        private RemoveFavoriteRequest(Context ctx, int method, String url, Response.Listener<Status> listener, Response.ErrorListener errorListener) {
            super(ctx, method, url, listener, errorListener);
        }

        public static RemoveFavoriteRequest newInstance(Context ctx, Response.Listener<Status> listener, Response.ErrorListener errorListener, String summaryId) {
            String uri = HttpConstants.HTTP_REQUEST_URI_REMOVE_FAVORITE;
            RemoveFavoriteRequest request = new RemoveFavoriteRequest(ctx, Method.POST, uri, listener, errorListener);
            request.mSummaryId = summaryId;

            return request;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> map = new HashMap<String, String>();
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("summaryId", mSummaryId);
                map.put("json", jObj.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        Status getObjectByGson(String json) {
            return new Gson().fromJson(json, Status.class);
        }
    }

    /**
     * Posts the user's feedback text under the detail key inside the json param; the reply is
     * mapped to Status.
     */
    public static class FeedbackRequest extends HuiCuiJsonRequest<Status> {

        private String mFeedback;

        private FeedbackRequest(Context ctx, int method, String url, Response.Listener<Status> listener, Response.ErrorListener errorListener) {
            super(ctx, method, url, listener, errorListener);
        }

        public static FeedbackRequest newInstance(Context ctx, Response.Listener<Status> listener, Response.ErrorListener errorListener, String feedback) {
            String uri = HttpConstants.HTTP_REQUEST_URI_FEEDBACK;

            FeedbackRequest request = new FeedbackRequest(ctx, Method.POST, uri, listener, errorListener);
            request.mFeedback = feedback;

            return request;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> map = new HashMap<String, String>();
            JSONObject jObj = new JSONObject();
            try {
                // JSONObject escapes the text, so quotes or newlines in the feedback stay valid
                // inside the json value.
                jObj.put("detail", mFeedback);
                map.put("json", jObj.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        Status getObjectByGson(String json) {
            return new Gson().fromJson(json, Status.class);
        }
    }

    /**
     * Requests an SMS code. Unlike the other POSTs here, it sends plain params instead of a
     * wrapped json object.
     */
    public static class SendSmsRequest extends HuiCuiJsonRequest<SmsResponseData> {

        private String mPhoneNumber;
        private int mServiceType;


        private SendSmsRequest(Context ctx, int method, String url, Response.Listener<SmsResponseData> listener, Response.ErrorListener errorListener) {
            super(ctx, method, url, listener, errorListener);
        }

        public static SendSmsRequest newInstance(Context ctx, Response.Listener<SmsResponseData> listener, Response.ErrorListener errorListener, String phoneNumber, int serviceType) {
            String uri = HttpConstants.HTTP_REQUEST_URI_SENDSMS;

            SendSmsRequest request = new SendSmsRequest(ctx, Method.POST, uri, listener, errorListener);
            request.mPhoneNumber = phoneNumber;
            request.mServiceType = serviceType;

            return request;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> map = new HashMap<String, String>();
            map.put("phoneNumber", mPhoneNumber);
            // Params are strings, so serviceType is sent as decimal text; for example, 2 becomes
            // "2".
            map.put("serviceType", "" + mServiceType);
            return map;
        }

        @Override
        SmsResponseData getObjectByGson(String json) {
            return new Gson().fromJson(json, SmsResponseData.class);
        }
    }
}
