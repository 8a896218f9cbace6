// Stand-in for AMap's coordinate bounds (renderer side); the app builds none of them.
package com.amap.api.maps.model;

public class LatLngBounds {

    public static class Builder {

        public Builder include(LatLng point) {
            return this;
        }
    }
}
