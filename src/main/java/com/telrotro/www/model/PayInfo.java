/*
 * Payment for a taxi order: amount, channel, order id and an int use_balance value. There are
 * setters only, and unset fields stay 0 or null.
 */
package com.telrotro.www.model;

public class PayInfo {
    private int amount;
    private String channel;
    private int taxiOrderId;
    private int use_balance;

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setTaxiOrderId(int taxiOrderId) {
        this.taxiOrderId = taxiOrderId;
    }

    public void setUse_balance(int use_balance) {
        this.use_balance = use_balance;
    }
}
