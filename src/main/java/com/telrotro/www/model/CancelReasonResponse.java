/*
 * Response model whose data holds a list of cancel reasons, each an id with its reason text.
 */
package com.telrotro.www.model;

import java.util.List;

public class CancelReasonResponse extends BaseHttpResponse {

    public Data data;


    public static class CancelReason {
        int id;
        String reason;
    }

    public static class Data {
        List<CancelReason> cancel_reasons;
    }




}
