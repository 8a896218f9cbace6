/*
 * Maps a picker's gravity and direction to its slide-in or slide-out animation resource.
 */
package com.pririlix.car.utils;

import android.view.Gravity;

import com.pririlix.car.R;

public class PickerViewAnimateUtil {

    private static final int INVALID = -1;

    public static int getAnimationResource(int gravity , boolean isInAnimation){
        // Only BOTTOM is handled; any other gravity returns INVALID (-1), which callers must check
        // before using it as a resource id.
        switch (gravity){
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.pickerview_slide_in_bottom : R.anim.pickerview_slide_out_bottom;
        }
        return INVALID;
    }
}
