package com.norrotro.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 带类型的Volley请求：子类解析响应，结果交给listener；额外的请求头合并到getHeaders里
 */
public abstract class StringRequest<T> extends Request<T> {

    private final Response.Listener<T> mListener;
    private final Map<String, String> mAdditionalHeaders = new HashMap<String, String>();

    public StringRequest(int method, String url, Response.Listener<T> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    public void setAdditionalRequestHeaders(Map<String, String> headers) {
        mAdditionalHeaders.putAll(headers);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
        headers.putAll(mAdditionalHeaders);
        return headers;
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
