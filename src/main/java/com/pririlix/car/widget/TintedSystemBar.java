package com.pririlix.car.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;

import com.pririlix.car.R;

/**
 * Colours the status bar of a screen or a dialog with the app's dark primary colour.
 */
public class TintedSystemBar {

    public static void setup(Activity activity) {
        tint(activity.getWindow());
    }

    public static void setup(Dialog dialog) {
        if (dialog != null) {
            tint(dialog.getWindow());
        }
    }

    private static void tint(Window window) {
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(window.getContext(), R.color.colorPrimaryDark));
        }
    }
}
