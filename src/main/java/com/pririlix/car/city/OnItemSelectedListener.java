/*
 * Callback interface that reports a selected item by its integer index.
 */
package com.pririlix.car.city;

/**
 * 监听滚轮的变化
 */

public interface OnItemSelectedListener {
    public void onItemSelected(int index);
}
