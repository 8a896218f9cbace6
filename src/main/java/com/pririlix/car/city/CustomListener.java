/*
 * Callback interface whose one method receives a View to act on.
 */
package com.pririlix.car.city;

import android.view.View;

/**
 * 自定义布局监听
 */

public interface CustomListener {
    void customLayout(View v);
}
