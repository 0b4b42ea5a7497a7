package com.norrotro.network.Interface;

/**
 * 请求参数的标记接口，实现类的字段会被解析为请求参数
 */
public interface ParamEntity {
}
