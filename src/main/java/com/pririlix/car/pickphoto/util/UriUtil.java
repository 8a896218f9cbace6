package com.pririlix.car.pickphoto.util;

import android.net.Uri;

public class UriUtil {
    /**
     * A Uri of the given scheme for a path, e.g. ("/sdcard/a.jpg", "file") gives file:///sdcard/a.jpg.
     */
    public static Uri generatorUri(String path, String scheme) {
        return new Uri.Builder().scheme(scheme).authority("").path(path).build();
    }
}
