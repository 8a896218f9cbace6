/*
 * Adds a fragment to a container view; commit only schedules it, and it is attached when the
 * fragment manager runs its pending transactions.
 */
package com.pririlix.car.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Fragment transactions of the screens.
 */
public class ActivityUtils {

    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        fragmentManager.beginTransaction().add(frameId, fragment).commit();
    }
}
