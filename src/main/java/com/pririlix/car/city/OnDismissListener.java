package com.pririlix.car.city;

/**
 * 隐藏的监听
 */

public interface OnDismissListener {
    /**
     * 消失之后的回调
     */
    public void onDismiss(Object object);
}
