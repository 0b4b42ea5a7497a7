/*
 * Sends one Volley request built from a ParamEntity and turns the JSON reply into an object of the
 * given class for an HttpCallBack. The constructor runs the entity through HTTPParamsParser and
 * MapParamsConverter. For GET the parameters are appended to the URL that getUrl returns;
 * otherwise they become an HttpEntity, which getBody writes out with the content type from
 * getBodyContentType. Volley then calls parseNetworkResponse on a worker thread and
 * deliverResponse with the parsed object, while errors reach the callback through the listener
 * passed to the superclass.
 */
package com.norrotro.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.norrotro.network.Interface.HttpCallBack;
import com.norrotro.network.Interface.ParamEntity;
import com.norrotro.network.entity.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class HttpJsonRequest<T> extends Request<T> {

    /**
     * Default socket timeout in milliseconds
     */
    private static final int TIMEOUT_MS = 5 * 1000;
    /**
     * Default number of retries
     */
    private static final int MAX_RETRIES = 2;
    /**
     * Default backoff multiplier
     */
    private static final float BACKOFF_MULT = 1f;

    private Class<T> mResponseClass;//要解析的类
    private HttpCallBack<T> mCallBack;//request响应之后的回调接口
    private HttpEntity mHttpEntity;// 上传的body对象
    private ParamEntity mParamEntity;// 请求参数
    private int mMethod;
    private String mUrl;

    public HttpJsonRequest(String url, int method, ParamEntity paramEntity, final HttpCallBack<T> callBack,
                           Class<T> responseClass) {
        // The error listener is built inline because super must be called first; it forwards the
        // error to callBack only when a callback was given.
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callBack != null) {
                    callBack.onErrorResponse(error);
                }
            }
        });

        // Each attempt starts at 5000 ms. With two retries and a multiplier of 1, Volley's
        // DefaultRetryPolicy adds the current timeout to itself on each retry, giving 5000, 10000
        // and 20000 ms across up to three attempts.
        setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULT));

        this.mMethod = method;
        this.mParamEntity = paramEntity;
        this.mCallBack = callBack;
        this.mResponseClass = responseClass;

        Map<String, Object> map = HTTPParamsParser.parse(mParamEntity);
        // The second argument tells the converter whether the values go into a query string (GET)
        // or into a body.
        RequestParams params = MapParamsConverter.map2Params(map, mMethod == Request.Method.GET);
        if (this.mMethod == Request.Method.GET) {
            HashMap<String, String> mapTosMap = params.getQueryStringParams();
            try {
                // For GET the query parameters are folded into mUrl and mHttpEntity stays null, so
                // no body is sent.
                mUrl = HttpURLBuilder.build(url, mapTosMap);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Methods other than GET keep the plain URL and carry the parameters in mHttpEntity
            // instead.
            mUrl = url;
            try {
                mHttpEntity = params.getBodyEntity();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        Log.i(Constants.TAG, "url: " + mUrl);
    }

    /**
     * 规范化要post的额外参数
     */
    public void prepareParams() {
        // do nothing
    }

    /**
     * 将响应的json解析为mResponseClass对象
     *
     * @param response
     * @return
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String jsonStr;
        try {
            // Decodes with the charset named in the response headers, falling back to the platform
            // default if that name is not supported.
            jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonStr = new String(response.data);
        }
        Log.i(Constants.TAG, ">>>response:" + jsonStr);
        Gson gson = new Gson();
        // Gson maps the whole body onto mResponseClass; parse exceptions are not caught here.
        T r = gson.fromJson(jsonStr, mResponseClass);
        return Response.success(r, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * 返回实际的url（GET请求时包含拼接的查询参数）
     *
     * @return
     */
    @Override
    public String getUrl() {
        // Overrides the URL given to super, so that GET requests go to the address with the query
        // string appended.
        return mUrl;
    }

    /**
     * 响应的回调方法
     *
     * @param response
     */
    @Override
    protected void deliverResponse(T response) {
        // A null callback is allowed; the parsed result is then dropped.
        if (mCallBack != null) {
            mCallBack.onResponse(response);
        }
    }

    /**
     * 为post请求设置为true
     *
     * @return
     */
    public boolean isShouldWriteBody() {
        // POST always writes a body; other methods write one when they have an entity.
        if (mMethod == Request.Method.POST) {
            return true;
        }
        return mHttpEntity != null;
    }

    /**
     * Volley sends the bytes that writeBody writes.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        // Returning null sends no body. That is the case for a non-POST request whose parameters
        // went into the URL.
        if (!isShouldWriteBody()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeBody(out);
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so a failed write is wrapped in one.
            throw new AuthFailureError("cannot write body", e);
        }
        // A POST without an entity yields an empty array rather than null.
        return out.toByteArray();
    }

    /**
     * 设置请求数据
     *
     * @param outputStream
     * @throws IOException
     */
    public void writeBody(OutputStream outputStream) throws IOException {
        if (mHttpEntity != null) {
            mHttpEntity.writeTo(outputStream);
        }
    }

    @Override
    public String getBodyContentType() {
        // Without an entity there is no content type of its own to report.
        return mHttpEntity != null ? mHttpEntity.getContentType() : null;
    }

}
