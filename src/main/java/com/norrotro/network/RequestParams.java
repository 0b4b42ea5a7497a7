package com.norrotro.network;

import com.norrotro.network.entity.ByteArrayEntity;
import com.norrotro.network.entity.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：文本参数和上传文件。没有文件时body是url编码的表单，有文件时是multipart
 */
public class RequestParams {

    private static final String CHARSET = "UTF-8";

    private final LinkedHashMap<String, String> mStringParams = new LinkedHashMap<String, String>();
    private final LinkedHashMap<String, File> mFileParams = new LinkedHashMap<String, File>();

    public void put(String key, String value) {
        mStringParams.put(key, value);
    }

    public void put(String key, File file) {
        mFileParams.put(key, file);
    }

    public HashMap<String, String> getQueryStringParams() {
        return new HashMap<String, String>(mStringParams);
    }

    public HttpEntity getBodyEntity() throws UnsupportedEncodingException {
        if (mFileParams.isEmpty()) {
            return new ByteArrayEntity(encodeForm(mStringParams).getBytes(CHARSET),
                    "application/x-www-form-urlencoded; charset=" + CHARSET);
        }
        String boundary = "----" + Long.toHexString(System.nanoTime());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> entry : mStringParams.entrySet()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\nContent-Type: text/plain; charset=" + CHARSET + "\r\n\r\n").getBytes(CHARSET));
                body.write(entry.getValue().getBytes(CHARSET));
                body.write("\r\n".getBytes(CHARSET));
            }
            for (Map.Entry<String, File> entry : mFileParams.entrySet()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + entry.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
                InputStream in = new FileInputStream(entry.getValue());
                try {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                body.write("\r\n".getBytes(CHARSET));
            }
            body.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
        } catch (UnsupportedEncodingException e) {
            throw e;
        } catch (IOException e) {
            throw new UnsupportedEncodingException("cannot read upload file: " + e.getMessage());
        }
        return new ByteArrayEntity(body.toByteArray(), "multipart/form-data; boundary=" + boundary);
    }

    static String encodeForm(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), CHARSET));
        }
        return sb.toString();
    }
}
