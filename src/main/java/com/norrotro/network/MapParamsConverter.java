package com.norrotro.network;

import java.io.File;
import java.util.Map;

/**
 * 把参数map转换成RequestParams：File值作为上传文件，其他值转成字符串
 */
public class MapParamsConverter {

    /**
     * @param forQueryString true：参数放在url的查询字符串里；false：参数放在body里
     */
    public static RequestParams map2Params(Map<String, Object> map, boolean forQueryString) {
        RequestParams params = new RequestParams();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof File && !forQueryString) {
                params.put(entry.getKey(), (File) value);
            } else {
                params.put(entry.getKey(), String.valueOf(value));
            }
        }
        return params;
    }
}
