package com.norrotro.network;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 把查询参数编码后拼接到url上
 */
public class HttpURLBuilder {

    public static String build(String url, Map<String, String> params) throws UnsupportedEncodingException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + RequestParams.encodeForm(params);
    }
}
