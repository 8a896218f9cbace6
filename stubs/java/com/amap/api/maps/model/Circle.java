// Stand-in for AMap's map circle (renderer side): keeps its centre.
package com.amap.api.maps.model;

public class Circle {
    private LatLng center;

    /** Made by AMap.addCircle. */
    public Circle(CircleOptions options) {
        center = options.center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }
}
