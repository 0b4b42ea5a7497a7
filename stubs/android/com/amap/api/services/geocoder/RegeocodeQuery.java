// Stand-in for the AMap search SDK's RegeocodeQuery: the point to find an address for.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    final LatLonPoint point;

    /** radius and latLonType have no counterpart in the platform geocoder. */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        // AMap converts GPS points by latLonType and searches within radius; here the point is
        // used as given.
        this.point = point;
    }
}
