/*
 * SMS response whose data carries is_register as an int.
 */
package com.telrotro.www.model;

public class SMSHttpResponse extends BaseHttpResponse {

    public DataBean data;

    public static class DataBean {
        public int is_register;
    }

}
