/*
 * Lays a translucent black colour filter over the image while the view is pressed and removes it
 * otherwise, checked again on each drawable-state change.
 */
package com.pririlix.car.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image button of the map screen that darkens while it is pressed.
 */
public class DarkenImageView extends AppCompatImageView {

    public DarkenImageView(Context context) {
        super(context);
    }

    public DarkenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            // Alpha 0x55 is 85 of 255, about a third; SRC_ATOP darkens only the drawn pixels, so
            // transparent parts stay clear.
            setColorFilter(Color.argb(0x55, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
