package com.telrotro.www.net;

/**
 * 表示所有请求的入参实体
 */
public interface ParamEntity {
}
