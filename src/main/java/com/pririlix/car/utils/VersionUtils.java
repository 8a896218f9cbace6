package com.pririlix.car.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's own version, as the manifest gives it.
 */
public class VersionUtils {

    public static String getAppVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
