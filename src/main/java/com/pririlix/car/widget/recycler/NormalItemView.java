package com.pririlix.car.widget.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririlix.car.R;

/**
 * 列表项: a label on the left, a text and an arrow on the right, an optional line under the label
 * and a divider at the bottom. Clicks go to the row itself, so a listener can switch on its id.
 */
public class NormalItemView extends LinearLayout {

    public TextView tvLeft;
    public TextView tvRight;
    public View imgRight;
    public View divider;
    public TextView underText;

    public NormalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_normal_item, this, true);
        tvLeft = (TextView) findViewById(R.id.tvLeft);
        tvRight = (TextView) findViewById(R.id.tvRight);
        imgRight = findViewById(R.id.imgRight);
        divider = findViewById(R.id.divider);
        underText = (TextView) findViewById(R.id.underText);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NormalItemView);
        tvLeft.setText(a.getString(R.styleable.NormalItemView_leftText));
        a.recycle();
    }

    /**
     * @param showArrow   whether the arrow on the right shows
     * @param showDivider whether the bottom divider shows
     * @param listener    set on the row; null leaves the row to its parent's click
     */
    public void setInitItemView(int labelRes, boolean showArrow, boolean showDivider, OnClickListener listener) {
        tvLeft.setText(labelRes);
        imgRight.setVisibility(showArrow ? VISIBLE : GONE);
        divider.setVisibility(showDivider ? VISIBLE : GONE);
        if (listener != null) {
            setOnClickListener(listener);
        }
    }

    public void setInitItemViewNormal(int labelRes, OnClickListener listener) {
        setInitItemView(labelRes, true, true, listener);
    }

    public void setLeftText(String text) {
        tvLeft.setText(text);
    }

    public void setRightText(String text) {
        tvRight.setText(text);
    }

    public void setUnderText(String text) {
        underText.setText(text);
    }
}
