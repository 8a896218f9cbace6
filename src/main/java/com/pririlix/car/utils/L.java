/*
 * Forwards error-level messages to android.util.Log under the caller's tag.
 */
package com.pririlix.car.utils;

import android.util.Log;

/**
 * Log wrapper.
 */
public class L {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
