package com.norrotro.network.Interface;

import com.android.volley.VolleyError;

/**
 * HttpJsonRequest calls these only when the callback object is non-null.
 */
public interface HttpCallBack<T> {
    /**
     * 请求成功，返回解析后的响应对象
     *
     * @param response
     */
    void onResponse(T response);

    /**
     * 请求失败，返回网络层的异常
     *
     * @param error
     */
    void onErrorResponse(VolleyError error);
}
