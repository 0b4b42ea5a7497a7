/*
 * Request model implementing ParamEntity with two string fields, param and pub, each public and
 * also exposed through a getter and setter.
 */
package com.telrotro.www.model;

import com.norrotro.network.Interface.ParamEntity;

/**
 * Desc: 默认HTTP请求，所有可以请求的参数均已包含
 */
public class DefaultHttpRequest implements ParamEntity {
    public String param ;
    public String pub;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getPub() {
        return pub;
    }

    public void setPub(String pub) {
        this.pub = pub;
    }
}
