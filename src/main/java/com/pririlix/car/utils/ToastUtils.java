/*
 * Shows toasts through the application context, so a toast that outlasts the calling screen keeps
 * no reference to it.
 */
package com.pririlix.car.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts from any Context.
 */
public class ToastUtils {

    public static void showShort(Context ctx, String msg) {
        Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context ctx, String msg) {
        Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
}
