// Stand-in for the AMap search SDK's GeocodeSearch (reverse geocoding only): hands on to the
// platform Geocoder off the main thread and delivers the result on the main looper.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                int code = AMapException.CODE_AMAP_SERVICE_UNAVAILABLE;
                if (Geocoder.isPresent()) {
                    try {
                        LatLonPoint p = query.point;
                        List<Address> found = new Geocoder(context).getFromLocation(p.getLatitude(), p.getLongitude(), 1);
                        Address a = found == null || found.isEmpty() ? null : found.get(0);
                        // No address for the point (open sea) is a success with an empty address.
                        result = new RegeocodeResult(a == null
                                ? new RegeocodeAddress("", "")
                                : new RegeocodeAddress(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "",
                                        a.getLocality() == null ? "" : a.getLocality()));
                        code = AMapException.CODE_AMAP_SUCCESS;
                    } catch (IOException e) {
                        // the geocoder failed: reported by the code
                    }
                }
                final RegeocodeResult r = result;
                final int c = code;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(r, c);
                        }
                    }
                });
            }
        }).start();
    }
}
