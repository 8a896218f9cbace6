// Stand-in for AMap's map marker (renderer side): keeps what the app sets; remove() takes it off
// the map that holds it.
package com.amap.api.maps.model;

import java.util.Collection;

public class Marker {
    private final Collection<Marker> map;
    private LatLng position;
    private BitmapDescriptor icon;
    private final String title;
    private final String snippet;
    private Object object;

    /** Made by AMap.addMarker; map is the collection of markers that the map holds. */
    public Marker(MarkerOptions options, Collection<Marker> map) {
        this.map = map;
        position = options.position;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    // Where the icon hangs and how it turns only matter to a drawn map.
    public void setAnchor(float u, float v) {
    }

    public void setRotateAngle(float angle) {
    }

    public void remove() {
        map.remove(this);
    }
}
