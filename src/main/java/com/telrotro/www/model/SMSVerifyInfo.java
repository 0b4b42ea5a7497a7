/*
 * SMS request holder with two package-private fields, a phone number and a service type, each with
 * a plain getter and setter.
 */
package com.telrotro.www.model;

public class SMSVerifyInfo {

    String phoneNumber;

    /**
     * Defaults to 0 until setServiceType runs.
     */
    int serviceType;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }
}
