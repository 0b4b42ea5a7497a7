// Stand-in for the AMap map SDK's MapView: a plain view holding an AMap. It reports the map
// loaded once it is laid out, moves the camera when dragged, and keeps the camera across a
// saved instance state. Nothing is drawn.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {

    private final AMap map;
    private float lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new AMap(context.getResources().getDisplayMetrics().density);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("map_zoom")) {
            map.moveTo(new LatLng(savedInstanceState.getDouble("map_lat"), savedInstanceState.getDouble("map_lng")),
                    savedInstanceState.getFloat("map_zoom"), true);
        }
        // Runs after the view is attached and laid out (at once if it already is).
        post(new Runnable() {
            @Override
            public void run() {
                map.mapLoaded();
            }
        });
    }

    public void onResume() {
        // Nothing is drawn, so there is no rendering to resume.
    }

    public void onPause() {
        // Nothing is drawn, so there is no rendering to pause.
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCamera();
        outState.putDouble("map_lat", camera.target.latitude);
        outState.putDouble("map_lng", camera.target.longitude);
        outState.putFloat("map_zoom", camera.zoom);
    }

    public void onDestroy() {
        map.destroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger drags are handled in this stub, moving the map step by step; the SDK's
        // MapView also zooms by pinch and double tap and flings.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            dragging = false;
        } else if (action == MotionEvent.ACTION_MOVE || (action == MotionEvent.ACTION_UP && dragging)) {
            map.panBy(event.getX() - lastX, event.getY() - lastY, action == MotionEvent.ACTION_UP);
            dragging = true;
        } else if (action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
