// Stand-in for the AMap map SDK's BitmapDescriptor: a marker's image (a bitmap or a drawable id).
// Nothing is drawn, so the image is only kept.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
