package com.pririlix.car.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 计时器: shows the time passed since a wall-clock base (epoch ms) as HH:mm:ss, once a second.
 * start() may be called again; the count goes on from the base.
 */
public class MyChronometer extends TextView {

    public interface OnChronometerTickListener {
        void onChronometerTick(MyChronometer chronometer);
    }

    private long base;

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateText();
            postDelayed(this, 1000);
        }
    };

    public MyChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBase(long base) {
        this.base = base;
        updateText();
    }

    public void start() {
        removeCallbacks(tick);
        tick.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    private void updateText() {
        long seconds = Math.max(0, System.currentTimeMillis() - base) / 1000;
        setText(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }
}
