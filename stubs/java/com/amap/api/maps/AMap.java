// Stand-in for AMap's map object (renderer side): keeps the markers and the camera, and calls the
// listeners the app sets. tapMarker is the stand-in's way for a user's tap on the map to arrive.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, 0);
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private LocationSource locationSource;
    private boolean locationActive;

    AMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** Turning the location layer on activates the app's location source, once. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && locationSource != null && !locationActive) {
            locationActive = true;
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
            });
        }
    }

    public void setMyLocationType(int type) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The camera moves at once (nothing is animated) and the listener hears of it. */
    public void animateCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, update.zoom, camera.bearing);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options);
    }

    /**
     * A user's tap on the map at the given point: it reaches the marker nearest to it, through
     * the app's marker click listener. Returns what the listener answers, false when no marker
     * is on the map or no listener is set.
     */
    public boolean tapMarker(LatLng point) {
        Marker nearest = null;
        double best = Double.MAX_VALUE;
        for (Marker marker : markers) {
            double dLat = marker.getPosition().latitude - point.latitude;
            double dLng = marker.getPosition().longitude - point.longitude;
            if (dLat * dLat + dLng * dLng < best) {
                best = dLat * dLat + dLng * dLng;
                nearest = marker;
            }
        }
        return nearest != null && markerClickListener != null && markerClickListener.onMarkerClick(nearest);
    }
}
