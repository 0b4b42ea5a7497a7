package com.norrotro.network;

import com.norrotro.network.Interface.ParamEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 把ParamEntity实现类的字段（包括父类的字段）解析成请求参数：字段名 → 字段值，值为null的字段不发送
 */
public class HTTPParamsParser {

    public static Map<String, Object> parse(ParamEntity entity) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || map.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(entity);
                    if (value != null) {
                        map.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }
}
