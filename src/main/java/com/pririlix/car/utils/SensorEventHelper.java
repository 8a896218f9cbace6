package com.pririlix.car.utils;

/**
 * Orientation sensor helper for the position marker; it tells its listener the phone's heading.
 */
public class SensorEventHelper {

    public interface OnAngleChangedListener {
        void onAngleChanged(float angle);
    }
}
