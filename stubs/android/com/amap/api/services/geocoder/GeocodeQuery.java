// Stand-in for the AMap search SDK's GeocodeQuery: a place name to search for.
package com.amap.api.services.geocoder;

public class GeocodeQuery {

    final String locationName;

    /** city has no counterpart in the platform geocoder. */
    public GeocodeQuery(String locationName, String city) {
        // AMap limits the search to the given city; here it is dropped.
        this.locationName = locationName;
    }
}
