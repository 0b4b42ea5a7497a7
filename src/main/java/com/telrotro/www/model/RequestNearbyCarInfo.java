/*
 * Holds a latitude and longitude pair as doubles.
 */
package com.telrotro.www.model;

public class RequestNearbyCarInfo {

    public double latitude;

    public double longitude;

}
