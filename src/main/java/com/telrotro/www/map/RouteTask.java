package com.telrotro.www.map;

import android.content.Context;

import com.amap.api.services.route.DriveRouteResult;

/**
 * Placeholder with the members MainActivity calls; the ride issue completes the route search.
 */
public class RouteTask {

    private static RouteTask sRouteTask;

    public static RouteTask getInstance(Context context) {
        if (sRouteTask == null) {
            sRouteTask = new RouteTask();
        }
        return sRouteTask;
    }

    public PositionEntity getStartPoint() {
        return null;
    }

    public void setStartPoint(PositionEntity entity) {
    }

    public PositionEntity getEndPoint() {
        return null;
    }

    public void setEndPoint(PositionEntity entity) {
    }

    public void search() {
    }

    public void addRouteCalculateListener(OnRouteCalculateListener listener) {
    }

    public interface OnRouteCalculateListener {
        void onRouteCalculate(DriveRouteResult result, int code);
    }
}
