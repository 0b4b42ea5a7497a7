/*
 * Decodes a response body to text, logs it at debug level, and maps it onto the requested class
 * with Gson. The overload without a charset uses UTF-8.
 */
package com.telrotro.www.net;

import android.util.Log;

import com.google.gson.Gson;

import java.nio.charset.Charset;

public class BytesParser {

    public static final String TAG = BytesParser.class.getSimpleName();


    private static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    /**
     * 将返回的字符串转化为相应的类对象
     */
    public static <T> T parser(byte[] bytes, Class<T> dataType) {
        return parser(bytes, dataType, DEFAULT_CHARSET);
    }


    /**
     * 将返回的字符串转化为相应的类对象
     */
    public static <T> T parser(byte[] bytes, Class<T> dataType, Charset charset) {
        String string;
        T result;
        // Null bytes give null without logging. An empty body also ends as null, because Gson
        // returns null for empty input. Malformed JSON makes Gson throw, and nothing here catches
        // it.
        if (bytes == null) {
            result = null;
        } else {
            string = new String(bytes, charset);
            Log.d(TAG, ">>>response:" + string);

            result = new Gson().fromJson(string, dataType);
        }
        return result;
    }
}
