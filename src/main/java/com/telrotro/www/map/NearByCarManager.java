/*
 * Polls a TCP service for drivers near the stored position and mirrors them as car markers on an
 * AMap map. updateLoc stores the position. startUpdate sends one request and starts the
 * TimeOutWatcher. Each onTimeOut calls startUpdate again while both coordinates are positive.
 * Replies with a success code go to addData, which moves existing markers, adds new ones and
 * destroys extras so the marker list matches the reply. endUpdate cancels the watcher.
 */
package com.telrotro.www.map;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.norrotro.network.Interface.TcpListener;
import com.norrotro.network.Interface.TcpRequest;
import com.norrotro.network.tcp.packet.Packet;
import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.model.DefaultHttpResponse;
import com.telrotro.www.model.NearbyCarResponse;
import com.telrotro.www.model.RequestNearbyCarInfo;
import com.telrotro.www.net.BytesParser;
import com.telrotro.www.util.TimeOutWatcher;

import java.util.ArrayList;
import java.util.List;

public class NearByCarManager implements TimeOutWatcher.TimeOut {
    /**
     * Passed to the TimeOutWatcher as the wait between polls.
     */
    private static final long POLL_INTERVAL = 30000;
    /**
     * Index-aligned with the driver list of the last successful reply.
     */
    private ArrayList<Marker> markers = new ArrayList<>();
    private TimeOutWatcher mTimeOutWatcher;

    /**
     * Stay -1 until updateLoc is called, which keeps the timeout handler from polling.
     */
    public double longitude = -1, latitude = -1;
    private AMap mAmap;

    public NearByCarManager(AMap amap) {
        mAmap = amap;
        init();
    }

    /**
     * Takes longitude first, the reverse of the LatLng constructor's order.
     */
    public void updateLoc(double longitude, double latitude){
        this.latitude = latitude;
        this.longitude = longitude;
    }

    private void sendRequest(RequestNearbyCarInfo info) {
        // Each request carries the position at the moment of sending and gets its own listener.
        CC.sendTcpRequest(CC.NEARBY_CAR_COMMAND, CC.createHttpRequest(info, CC.createPubInfo()), new TcpListener() {
            // Lives in the per-request listener, so every poll has its own single retry.
            private boolean resent;

            @Override
            public void OnTcpPacketReceived(Packet packet) {
                NearbyCarResponse response = BytesParser.parser(packet.getResponseData(),NearbyCarResponse.class);
                // A reply without a success code is ignored, leaving the markers from the previous
                // reply on the map.
                if (DefaultHttpResponse.isResponseCodeSuccess(response)){
                    addData(mAmap,response);
                }
            }

            @Override
            public void OnException(Exception exception,TcpRequest request) {
                // A failed request is sent again once, with the same command, parameters and
                // listener; after that the next poll asks again, until endUpdate cancels polling.
                if (!resent) {
                    resent = true;
                    CC.sendTcpRequest(request.command,request.paramEntity,request.mTcpListener);
                }
            }

        });
    }

    private void init() {
        mTimeOutWatcher = new TimeOutWatcher(POLL_INTERVAL);
        mTimeOutWatcher.setTimeOutListener(this);
    }

    public void startUpdate() {
        RequestNearbyCarInfo info = new RequestNearbyCarInfo();
        info.latitude = latitude;
        info.longitude = longitude;
        sendRequest(info);
        mTimeOutWatcher.start();
    }

    public void endUpdate() {
        mTimeOutWatcher.cancel();
    }

    public void addData(AMap amap, NearbyCarResponse response) {
        if (response == null || response.data == null || response.data.near_drivers == null)
            return;
        BitmapDescriptor descriptor = null;
        int i = 0;
        int marksize = markers.size();
        List<NearbyCarResponse.NearDriver> data = response.data.near_drivers;
        int dataSize = data.size();
        for (; i < dataSize; i++) {
            NearbyCarResponse.NearDriver driver = data.get(i);
            // The driver's location holds longitude at index 0 and latitude at index 1 as strings,
            // while LatLng takes latitude first.
            LatLng latLng = new LatLng(Double.parseDouble(driver.location.get(1)), Double.parseDouble(driver.location.get(0)));
            if (i < marksize) {
                Marker marker = markers.get(i);
                marker.setPosition(latLng);
            } else {
                // The icon is loaded at most once per call, and only when new markers are needed.
                if (descriptor == null) {
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_car);
                }
                MarkerOptions options = new MarkerOptions();
                // A flat marker with a centred anchor keeps the car icon centred on the driver's
                // point.
                options.setFlat(true);
                options.anchor(0.5f, 0.5f);
                options.icon(descriptor);
                options.position(latLng);
                Marker marker = amap.addMarker(options);
                markers.add(marker);
            }
        }
        // With 5 markers and 3 drivers, i runs from 3 to 4 and remove(3) is called twice, each
        // removal shifting the next surplus marker into index 3; both are destroyed and 3 markers
        // remain.
        for (; i < marksize; i++) {
            Marker marker = markers.remove(dataSize);
            if (marker != null)
                marker.destroy();
        }
    }

    @Override
    public void onTimeReset() {

    }

    @Override
    public void onTimeOut() {
        // With a coordinate of zero or below, including the initial -1, no request is sent and the
        // watcher is not started again from here.
        if (latitude > 0 && longitude > 0) {
            startUpdate();
        }
    }
}
