/*
 * Review of a taxi order: order id, text and star rating. The fields are private with setters
 * only, and nothing here reads them.
 */
package com.telrotro.www.model;

public class CommentInfo {
    private int taxiOrderId;
    private String content;
    private int star;

    public void setTaxiOrderId(int taxiOrderId) {
        this.taxiOrderId = taxiOrderId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setStar(int star) {
        this.star = star;
    }
}
