/*
 * Base for HTTP response models: subclasses add a data field, and static helpers read the shared
 * status without null checks at the call site.
 */
package com.telrotro.www.model;

/**
 * Desc: 所有HTTP返回
 */
public abstract class BaseHttpResponse {

    public static class Status{
        public int code;
        public String message;
    }

    public Status status;

    /**
     * A null response or null status counts as failure; only code 0 succeeds.
     */
    public static boolean isResponseCodeSuccess(BaseHttpResponse r){
        return r != null && r.status != null && r.status.code == 0;
    }

    public static String getFailedMessage(BaseHttpResponse r){
        if(r != null && r.status != null && r.status.message != null){
            return r.status.message;
        }else{
            return null;
        }
    }
}
