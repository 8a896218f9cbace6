/*
 * Single-method callback for back presses that returns a boolean result.
 */
package com.pririlix.car.ui;

public interface OnBackListener {
    boolean onBackPressed();
}
