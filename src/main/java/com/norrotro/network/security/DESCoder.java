package com.norrotro.network.security;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密（DES/ECB/PKCS5Padding，密钥取key的前8个UTF-8字节）和不换行的Base64（结果要放进请求头）
 */
public class DESCoder {

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    public static byte[] encrypt(byte[] data, String key) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
    }

    public static byte[] decrypt(byte[] data, String key) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
    }

    public static String encryptBASE64(byte[] data) throws Exception {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decryptBASE64(String data) throws Exception {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // DESKeySpec只取前8个字节
        DESKeySpec spec = new DESKeySpec(key.getBytes(SignUtil.CHARSET_NAME));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
        return cipher;
    }
}
