/*
 * Response with data typed only as Object; callers must cast it.
 */
package com.telrotro.www.model;

/**
 * Desc: 默认HTTP返回
 */
public class DefaultHttpResponse extends BaseHttpResponse{

    public Object data;
}
