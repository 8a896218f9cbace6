// Stand-in for AMap's trace overlay (renderer side): keeps the trace's points; nothing is drawn.
package com.amap.api.trace;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class TraceOverlay {
    private final List<LatLng> points = new ArrayList<>();

    public TraceOverlay(AMap map) {
    }

    public void add(List<LatLng> trace) {
        points.addAll(trace);
    }

    /** Fits the camera to the trace; with no drawn map there is nothing to fit. */
    public void zoopToSpan() {
    }
}
