// Stand-in for AMap's location source interface: the map activates the app's source when its
// location layer is turned on.
package com.amap.api.maps;

public interface LocationSource {

    /** Handed to activate; the app keeps it and calls nothing on it. */
    interface OnLocationChangedListener {
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
