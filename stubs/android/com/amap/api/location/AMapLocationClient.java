// Stand-in for the AMap location SDK's AMapLocationClient: hands on to the platform
// LocationManager (GPS and/or network provider, as the option's mode says) and delivers each fix,
// with its address from the platform Geocoder when one is present, on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocation lastLocation;
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            // The geocoder may block on the network, so the address is looked up off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The platform's coordinates are passed on unchanged; the AMap SDK reports
                    // fixes in China in the GCJ-02 system, so positions here can differ from the
                    // SDK's by some hundreds of metres.
                    final AMapLocation fix = new AMapLocation(location);
                    fix.address = addressOf(location);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (started) {
                                lastLocation = fix;
                                deliver(fix);
                            }
                        }
                    });
                }
            }).start();
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        started = true;
        try {
            if (option.locationMode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
                request(LocationManager.GPS_PROVIDER);
            }
            if (option.locationMode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
                request(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            final AMapLocation error = new AMapLocation("lbs", 12, "no location permission");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(error);
                }
            });
        }
    }

    public void stopLocation() {
        started = false;
        locationManager.removeUpdates(platformListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** The last fix this client delivered, else the newest fix the platform holds, else null. */
    public AMapLocation getLastKnownLocation() {
        if (lastLocation != null) {
            return lastLocation;
        }
        Location newest = null;
        try {
            for (String provider : locationManager.getProviders(false)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest == null ? null : new AMapLocation(newest);
    }

    private void request(String provider) {
        if (locationManager.getAllProviders().contains(provider)) {
            locationManager.requestLocationUpdates(provider, option.interval, 0, platformListener, Looper.getMainLooper());
        }
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private String addressOf(Location location) {
        if (!Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                return found.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            // no address for this fix
        }
        return "";
    }
}
