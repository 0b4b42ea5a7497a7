// Stand-in for the AMap search SDK's AMapException: the result codes its searches report.
package com.amap.api.services.core;

public class AMapException extends Exception {

    public static final int CODE_AMAP_SUCCESS = 1000;
    /** The search could not be done: the platform geocoder is absent or failed. */
    public static final int CODE_AMAP_SERVICE_UNAVAILABLE = 1804;
}
