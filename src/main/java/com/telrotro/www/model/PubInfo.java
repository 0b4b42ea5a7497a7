/*
 * Holds seven package-private fields, each read and written through a plain getter and setter
 * pair. plat starts as "android", the int fields start at 0 and the other strings at null, and
 * they keep those values until their setters run.
 */
package com.telrotro.www.model;

public class PubInfo {
    int vc;
    int uid;
	String uat;
	String plat = "android";
	String v;
	int apiv;
	String c;
	public int getVc() {
		return vc;
	}
	public void setVc(int vc) {
		this.vc = vc;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getUat() {
		return uat;
	}
	public void setUat(String uat) {
		this.uat = uat;
	}
	public String getPlat() {
		return plat;
	}
	public void setPlat(String plat) {
		this.plat = plat;
	}
	public String getV() {
		return v;
	}
	public void setV(String v) {
		this.v = v;
	}
	public int getApiv() {
		return apiv;
	}
	public void setApiv(int apiv) {
		this.apiv = apiv;
	}
	public String getC() {
		return c;
	}
	public void setC(String c) {
		this.c = c;
	}
}
