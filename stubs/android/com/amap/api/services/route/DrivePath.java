// Stand-in for the AMap search SDK's DrivePath: a drive's length and time.
package com.amap.api.services.route;

/**
 * Has no steps, tolls or strategy, unlike AMap's DrivePath.
 */
public class DrivePath {

    private final float distance;
    private final long duration;

    DrivePath(float distance, long duration) {
        this.distance = distance;
        this.duration = duration;
    }

    /** metres */
    public float getDistance() {
        return distance;
    }

    /** seconds */
    public long getDuration() {
        return duration;
    }
}
