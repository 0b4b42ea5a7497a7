/*
 * Order holder: an order id with accessors, plus a cancel note and a cancel reason code as public
 * fields.
 */
package com.telrotro.www.model;

public class OrderIdInfo {
	public int taxiOrderId;

	public int getTaxiOrderId() {
		return taxiOrderId;
	}

	public void setTaxiOrderId(int taxiOrderId) {
		this.taxiOrderId = taxiOrderId;
	}

    public String cancelNote;

    public int cancelReason;
}
