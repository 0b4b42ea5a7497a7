/*
 * Turns coordinates into an address. search() sends an asynchronous reverse-geocode request, and
 * onRegeocodeSearched wraps the formatted address and city into a PositionEntity for the listener.
 * The listener must be set before a result arrives, or that result is dropped. Name-to-coordinate
 * results are ignored here.
 */
package com.telrotro.www.map;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * 逆地理编码：查出坐标点的地址，交给OnLocationGetListener
 */
public class RegeocodeTask implements GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Radius around the point used by the reverse-geocode query.
     */
    private static final float SEARCH_RADIUS = 200;

    private GeocodeSearch mGeocodeSearch;
    private OnLocationGetListener mOnLocationGetListener;

    public RegeocodeTask(Context context) {
        mGeocodeSearch = new GeocodeSearch(context);
        mGeocodeSearch.setOnGeocodeSearchListener(this);
    }

    public void setOnLocationGetListener(OnLocationGetListener listener) {
        mOnLocationGetListener = listener;
    }

    public void search(double latitude, double longitude) {
        mGeocodeSearch.getFromLocationAsyn(
                new RegeocodeQuery(new LatLonPoint(latitude, longitude), SEARCH_RADIUS, GeocodeSearch.AMAP));
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Failures, null results and a missing listener are all ignored without any callback.
        if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null && mOnLocationGetListener != null) {
            RegeocodeAddress address = result.getRegeocodeAddress();
            // Only address and city are filled in; the entity's coordinates are not set here.
            PositionEntity entity = new PositionEntity();
            entity.address = address.getFormatAddress();
            entity.city = address.getCity();
            mOnLocationGetListener.onRegeocodeGet(entity);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }
}
