// Stand-in for the AMap map SDK's Marker: a point on the map, kept in its map's marker list
// (drawing order: last on top).
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> markers;
    private LatLng position;
    // Set by setPositionByPixels: the marker then stays at this screen point while the map moves.
    private int screenX = -1, screenY = -1;

    /** Made by AMap.addMarker, which adds it to the map's list. */
    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        this.position = options.position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        screenX = screenY = -1;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * The point is only stored and never read, while AMap pins the marker to that screen point.
     */
    public void setPositionByPixels(int x, int y) {
        screenX = x;
        screenY = y;
    }

    public void setToTop() {
        if (markers.remove(this)) {
            markers.add(this);
        }
    }

    public void destroy() {
        markers.remove(this);
    }
}
