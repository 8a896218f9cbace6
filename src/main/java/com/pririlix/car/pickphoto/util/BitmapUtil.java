package com.pririlix.car.pickphoto.util;

import android.graphics.BitmapFactory;

public class BitmapUtil {
    /**
     * True when the file can't be read as an image.
     */
    public static boolean checkImgCorrupted(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth <= 0 || options.outHeight <= 0;
    }
}
