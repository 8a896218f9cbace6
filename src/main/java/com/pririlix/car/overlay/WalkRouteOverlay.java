package com.pririlix.car.overlay;

import android.content.Context;
import android.location.Location;
import android.util.DisplayMetrics;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

import java.util.ArrayList;
import java.util.List;

/**
 * A walking route on the map: a start and an end marker, the end one telling the path's length,
 * and a camera move that shows both ends.
 */
public class WalkRouteOverlay {
    private Context mContext;
    private AMap mAMap;
    private WalkPath mWalkPath;
    private LatLng mStart;
    private LatLng mEnd;
    private List<Marker> mMarkers = new ArrayList<>();

    public WalkRouteOverlay(Context context, AMap amap, WalkPath path, LatLonPoint start, LatLonPoint target) {
        mContext = context;
        mAMap = amap;
        mWalkPath = path;
        mStart = new LatLng(start.getLatitude(), start.getLongitude());
        mEnd = new LatLng(target.getLatitude(), target.getLongitude());
    }

    public void addToMap() {
        mMarkers.add(mAMap.addMarker(new MarkerOptions().position(mStart).title("起点")));
        mMarkers.add(mAMap.addMarker(new MarkerOptions().position(mEnd).title("终点")
                .snippet("步行" + Math.round(mWalkPath.getDistance()) + "米")));
    }

    public void removeFromMap() {
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        mMarkers.clear();
    }

    /**
     * Centres the camera between both ends, at the closest zoom where their distance takes at most
     * 60% of the screen width (a zoom level z shows the earth's circumference on 256 * 2^z dp).
     */
    public void zoomToSpan() {
        LatLng center = new LatLng((mStart.latitude + mEnd.latitude) / 2, (mStart.longitude + mEnd.longitude) / 2);
        float[] span = new float[1];
        Location.distanceBetween(mStart.latitude, mStart.longitude, mEnd.latitude, mEnd.longitude, span);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        double widthDp = dm.widthPixels / dm.density;
        double metresOnScreen = 40075016.686 * Math.cos(Math.toRadians(center.latitude)) * widthDp * 0.6 / 256;
        float zoom = span[0] <= 0 ? 19 : (float) (Math.log(metresOnScreen / span[0]) / Math.log(2));
        mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, Math.max(3, Math.min(19, zoom))));
    }
}
