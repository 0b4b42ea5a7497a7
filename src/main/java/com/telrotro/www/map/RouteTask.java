/*
 * Single shared holder of a drive route's start and end points. Screens set either point and call
 * search(). Once both points exist, search() starts an asynchronous drive-route query, and
 * onDriveRouteSearched passes the result and code to every registered listener. Points persist
 * between calls, so changing one point and searching again reuses the other. The instance lives
 * for the whole process, so listeners must remove themselves.
 */
package com.telrotro.www.map;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线规划（单例）：保存出发地和目的地，两点都有时计算路线并通知所有监听者
 */
public class RouteTask implements RouteSearch.OnRouteSearchListener {

    /**
     * Created lazily from the application context, so the shared instance holds no activity.
     */
    private static RouteTask sRouteTask;

    private RouteSearch mRouteSearch;
    private PositionEntity mStartPoint;
    private PositionEntity mEndPoint;
    /**
     * add refuses duplicates, and listeners are notified in the order they registered.
     */
    private List<OnRouteCalculateListener> mListeners = new ArrayList<OnRouteCalculateListener>();

    public interface OnRouteCalculateListener {
        void onRouteCalculate(DriveRouteResult result, int code);
    }

    public static RouteTask getInstance(Context context) {
        if (sRouteTask == null) {
            sRouteTask = new RouteTask(context.getApplicationContext());
        }
        return sRouteTask;
    }

    private RouteTask(Context context) {
        mRouteSearch = new RouteSearch(context);
        mRouteSearch.setRouteSearchListener(this);
    }

    public PositionEntity getStartPoint() {
        return mStartPoint;
    }

    public void setStartPoint(PositionEntity entity) {
        mStartPoint = entity;
    }

    public PositionEntity getEndPoint() {
        return mEndPoint;
    }

    public void setEndPoint(PositionEntity entity) {
        mEndPoint = entity;
    }

    /**
     * 出发地或目的地未定时不计算
     */
    public void search() {
        if (mStartPoint == null || mEndPoint == null) {
            return;
        }
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                new LatLonPoint(mStartPoint.latitude, mStartPoint.longitude),
                new LatLonPoint(mEndPoint.latitude, mEndPoint.longitude));
        // Default driving mode, with null waypoints and avoid areas and an empty avoid-road
        // string.
        mRouteSearch.calculateDriveRouteAsyn(
                new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null, null, ""));
    }

    public void addRouteCalculateListener(OnRouteCalculateListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeRouteCalculateListener(OnRouteCalculateListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        // Every listener gets the call even when the code reports failure, so each must check the
        // code itself.
        for (OnRouteCalculateListener listener : mListeners) {
            listener.onRouteCalculate(result, rCode);
        }
    }
}
