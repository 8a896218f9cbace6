/*
 * Centres its text both ways by setting gravity after the superclass reads the attributes, so this
 * replaces any gravity set in layout XML.
 */
package com.pririlix.car.widget.recycler;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A text button whose text sits in its middle.
 */
public class CenteredTextView extends AppCompatTextView {

    public CenteredTextView(Context context) {
        // Passes null attributes on so the centring runs in one place.
        this(context, null);
    }

    public CenteredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }
}
