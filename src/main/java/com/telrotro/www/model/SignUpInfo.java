/*
 * Sign-up holder with six package-private fields, each read and written by a plain getter and
 * setter. expireTime is a long that starts at 0 and the rest start null. role and invitationCode
 * are held as strings here, while User keeps both as ints, so a value moving between the two needs
 * converting.
 */
package com.telrotro.www.model;

public class SignUpInfo {
    String phoneNumber;

    String smsCode;

    /**
     * Sits beside smsCode; nothing in this class compares the two.
     */
    String correctIdCode;

    long expireTime;

    String invitationCode;

    String role;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getCorrectIdCode() {
        return correctIdCode;
    }

    public void setCorrectIdCode(String correctIdCode) {
        this.correctIdCode = correctIdCode;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
