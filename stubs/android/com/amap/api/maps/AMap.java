// Stand-in for the AMap map SDK's AMap: a map without tiles that keeps its camera, markers, UI
// settings and listeners, and calls the listeners back on the main looper as the SDK does.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public static final int LOCATION_TYPE_LOCATE = 1;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    private static final float MIN_ZOOM = 3f, MAX_ZOOM = 20f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final float density;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10f);
    private OnCameraChangeListener cameraListener;
    private OnMapLoadedListener loadedListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private Location myLocation;

    private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
        }
    };

    AMap(float density) {
        this.density = density;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** true (again) activates the location source, false deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && locationSource != null) {
            locationSource.activate(myLocationListener);
        } else if (!enabled && myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        myLocationEnabled = enabled;
    }

    public void setMyLocationType(int type) {
        // The type is only stored in this stub and never moves the camera; in the SDK,
        // LOCATION_TYPE_LOCATE centres the map on the first fix.
        myLocationType = type;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    /**
     * Here the camera jumps to the target at once and the listener hears one onCameraChange and
     * one onCameraChangeFinish; the SDK animates the move over time and calls onCameraChange
     * repeatedly along the way.
     */
    public void animateCamera(CameraUpdate update) {
        moveTo(update.target, update.zoom, true);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    /** The map's markers (all of them: nothing is off screen on a map that draws nothing). */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    void mapLoaded() {
        if (loadedListener != null) {
            loadedListener.onMapLoaded();
        }
    }

    CameraPosition getCamera() {
        return camera;
    }

    /** A drag by (dx, dy) pixels moves the content with the finger (Web Mercator, 256 px tiles). */
    void panBy(float dx, float dy, boolean finished) {
        double size = 256 * Math.pow(2, camera.zoom) * density;
        double x = (camera.target.longitude + 180) / 360 * size - dx;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size - dy;
        y = Math.max(0, Math.min(size, y));
        double lng = ((x / size * 360) % 360 + 360) % 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        moveTo(new LatLng(lat, lng), camera.zoom, finished);
    }

    /** Sets the camera, then posts onCameraChange and, when the move ends, onCameraChangeFinish. */
    void moveTo(LatLng target, float zoom, final boolean finished) {
        final CameraPosition position = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        camera = position;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraListener != null) {
                    cameraListener.onCameraChange(position);
                    if (finished) {
                        cameraListener.onCameraChangeFinish(position);
                    }
                }
            }
        });
    }

    /** The map view is destroyed: markers go and no listener is called any more. */
    void destroy() {
        handler.removeCallbacksAndMessages(null);
        markers.clear();
        cameraListener = null;
        loadedListener = null;
        locationSource = null;
    }
}
