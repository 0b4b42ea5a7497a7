/*
 * One latitude and longitude pair, set through setters; OrderInfo uses it for origin and
 * destination.
 */
package com.telrotro.www.model;

public class LocationPointInfo {
    private double latitude;
    private double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
