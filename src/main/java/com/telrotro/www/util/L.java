/*
 * Thin wrappers over android.util.Log. d joins its messages with no separator, so d(tag, "a", "b")
 * logs "ab", and e logs a throwable under the tag L.
 */
package com.telrotro.www.util;

import android.util.Log;

/**
 * 日志
 */
public class L {

    public static void d(String tag, String... msgs) {
        StringBuilder sb = new StringBuilder();
        for (String msg : msgs) {
            sb.append(msg);
        }
        Log.d(tag, sb.toString());
    }

    public static void e(Throwable e) {
        Log.e("L", e.getMessage(), e);
    }
}
