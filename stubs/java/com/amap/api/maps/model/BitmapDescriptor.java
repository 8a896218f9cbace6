// Stand-in for AMap's marker image (renderer side): holds what it was made from.
package com.amap.api.maps.model;

import android.view.View;

public class BitmapDescriptor {
    final int resourceId;
    final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }
}
