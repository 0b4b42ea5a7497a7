/*
 * Response wrapping one invitation code record; its avaliableNum is a String, unlike the int count
 * in Coupon.
 */
package com.telrotro.www.model;

public class InviteCodeResponse extends BaseHttpResponse{

    public Data data;

    public static class Data {

        public InvitationCodeBean invitation_code;

        public static class InvitationCodeBean {

            public int id;
            public int uid;
            public String codeValue;
            public String avaliableNum;
        }
    }
}
