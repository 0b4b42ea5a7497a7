/*
 * Status model, separate from BaseHttpResponse.Status; status starts as failed, so isOK stays
 * false until status becomes 0.
 */
package com.telrotro.www.model;

/**
 * Desc: HTTP请求的Response的状态
 */
public class Status implements BaseAttr {

    public final int STATUS_CODE_OK = 0;
    public final int STATUS_CODE_FAILED = 1;

    public int status = STATUS_CODE_FAILED;
    public String msg;

    public boolean isOK(){
        return this.status == STATUS_CODE_OK;
    }
}
