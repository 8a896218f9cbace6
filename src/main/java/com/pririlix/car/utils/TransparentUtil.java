package com.pririlix.car.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Lets the window draw the system bar backgrounds, so TintedSystemBar can colour them. Runs
 * before super.onCreate, so it only touches window flags.
 */
public class TransparentUtil {

    public static void setTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }
}
