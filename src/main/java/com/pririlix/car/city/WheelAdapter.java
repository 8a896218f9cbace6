package com.pririlix.car.city;

/**
 * 自定义 Adapter
 * 数据源
 */

public interface WheelAdapter<T> {
    /**
     * 得到滚轮条目的条数
     */
    public int getItemsCount();

    /**
     * 得到数据源
     */
    public T getItem(int index);

    /**
     * 查看对象是否存在
     */
    public int indexOf(T o);
}
