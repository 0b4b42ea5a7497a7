/*
 * Tells whether a string is an 11-digit number whose leading digits match a fixed prefix list.
 */
package com.telrotro.www.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtil {

    public static boolean isMobileNum(String mobiles) {

        boolean flag = false;
        if (mobiles != null && !TextUtils.isEmpty(mobiles)) {
            // Accepted prefixes are 13x or 18x, 15 followed by any digit but 4, 170/176/177/178,
            // or 145/147, each followed by exactly eight digits. Null or empty input gives false.
            Pattern p = Pattern
                    .compile("^(13[0-9]|15[^4,\\D]|17[0678]|18[0-9]|14[57])\\d{8}$");
            Matcher m = p.matcher(mobiles);
            flag = m.matches();
        }
        return flag;
    }

}
