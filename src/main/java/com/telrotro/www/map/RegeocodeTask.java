package com.telrotro.www.map;

import android.content.Context;

/**
 * Placeholder with the members MainActivity calls; the ride issue completes reverse geocoding.
 */
public class RegeocodeTask {

    public RegeocodeTask(Context context) {
    }

    public void setOnLocationGetListener(OnLocationGetListener listener) {
    }

    public void search(double latitude, double longitude) {
    }
}
