/*
 * Lets a bean supply the single text a picker row shows.
 */
package com.pririlix.car.bean;

/**
 * 只是一个接口，需要显示到PickerView的JavaBean实现该接口即可
 */

public interface IPickerViewData {
    String getPickerViewText();
}
