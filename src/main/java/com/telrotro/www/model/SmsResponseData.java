package com.telrotro.www.model;

/**
 * Desc: Grab the info from HTTP data field
 */
public class SmsResponseData {

    /**
     * Unlike other responses, code and message sit at the top level, not under status.
     */
    public int code;

    public String message;

    public String data;

}
