/*
 * Builds and checks request signatures. The param values are joined in key order, with the sign
 * entry left out, then DES-encrypted through DESCoder with the sToken key and Base64-encoded.
 * validate decodes and decrypts a given sign and compares the result with the same joined string.
 * Failures are printed and become null or false.
 */
package com.norrotro.network.security;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SignUtil {

    private static final String TAG = SignUtil.class.getSimpleName();

    public static final String CHARSET_NAME = "UTF-8";
    private static final String KEY_SIGN = "sign";

    private static String sToken = "YOUR_DES_KEY";

    /***
     * Signs the values of the given params, ordered by key, leaving out the sign entry.
     *
     * @param params
     * @return the Base64 signature, or null on failure
     */
    public static String sign(HashMap<String, String> params) {
        // Only the values are signed, not the keys: for example {b=2, a=1, sign=x} yields the text
        // "12".
        String value = sortMap(params, false);

        try {
            byte[] signBytes = DESCoder.encrypt(value.getBytes(), sToken);
            return DESCoder.encryptBASE64(signBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static String sortMap(HashMap<String, String> params, boolean encode) {
        List<String> keys = new ArrayList<String>();
        Iterator<String> iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (encode) {
                try {
                    key = URLDecoder.decode(key, CHARSET_NAME);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Dropping the sign entry makes a map that already carries its signature yield the
            // same text as one without it.
            if (!KEY_SIGN.equals(key)) {
                keys.add(key);
            }
        }

        Collections.sort(keys);


        StringBuffer sb = new StringBuffer();

        String key;
        String value;
        for (int i = 0; i < keys.size(); i++) {
            key = keys.get(i);
            value = params.get(key);
            sb.append(value);
        }

        return sb.toString();
    }

    /***
     * Checks that the sign matches the given params.
     *
     * @param sign
     * @param params
     * @return
     */
    public static boolean validate(String sign, HashMap<String, String> params) {
    	boolean result = false;
        try {
        	String value = sortMap(params, false);
        	// Any decode or decrypt failure, such as a malformed Base64 sign, is caught below and
        	// leaves result false.
        	byte[] encodeBytes = DESCoder.decryptBASE64(sign);

			byte[] decodeBytes = DESCoder.decrypt(encodeBytes, sToken);
			if(value.equals(new String(decodeBytes))) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return result;
    }
}
