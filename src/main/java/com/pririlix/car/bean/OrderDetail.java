/*
 * Holds one order's car, site, prices, fee type, times, amount and coordinates for display through
 * Android data binding. It extends BaseObservable, but none of its setters call
 * notifyPropertyChanged. A bound layout therefore shows the values present when the object is
 * handed to the binding and does not refresh when a setter changes one later. Every method is a
 * plain getter or setter.
 */
package com.pririlix.car.bean;

import android.databinding.BaseObservable;

public class OrderDetail extends BaseObservable {

    /**
     * Kept as text exactly as set, so this class does no parsing or formatting; orderTime and
     * endTime are strings while startTime is a number.
     */
    private String orderId, carNo, pickSite, carModel, carDetail, carImage, orderTime;
    private int feeType;
    /**
     * Each float reads 0 until set, mileage included.
     */
    private float pricePerKm, pricePerHour, pricePerDay, remainMileage, remainFuel,mileage;
    /**
     * Boxed Long, so it is null until set; unboxing it into a long without a null check throws a
     * NullPointerException.
     */
    private Long startTime;
    private String endTime;
    private String amount;
    private String siteAddress;
    private String pickSiteName;
    /**
     * Doubles default to 0.0, so an unset location reads as (0, 0).
     */
    private double location_x,location_y;
    /**
     * The only field with a non-default start value: it reads 1 until setInsurance replaces it.
     */
    private float insurance=1f;

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public float getMileage() {
        return mileage;
    }

    public void setMileage(float mileage) {
        this.mileage = mileage;
    }

    public String getSiteAddress() {
        return siteAddress;
    }

    public void setSiteAddress(String siteAddress) {
        this.siteAddress = siteAddress;
    }

    public float getPricePerKm() {
        return pricePerKm;
    }

    public void setPricePerKm(float pricePerKm) {
        this.pricePerKm = pricePerKm;
    }

    public float getRemainMileage() {
        return remainMileage;
    }

    public void setRemainMileage(float remainMileage) {
        this.remainMileage = remainMileage;
    }

    public String getPickSite() {
        return pickSite;
    }

    public void setPickSite(String pickSite) {
        this.pickSite = pickSite;
    }

    public double getLocation_x() {
        return location_x;
    }

    public void setLocation_x(double location_x) {
        this.location_x = location_x;
    }

    public double getLocation_y() {
        return location_y;
    }

    public void setLocation_y(double location_y) {
        this.location_y = location_y;
    }

    public float getInsurance() {
        return insurance;
    }

    public void setInsurance(float insurance) {
        this.insurance = insurance;
    }

    public float getPricePerDay() {
        return pricePerDay;
    }

    public void setPricePerDay(float pricePerDay) {
        this.pricePerDay = pricePerDay;
    }

    public float getRemainFuel() {
        return remainFuel;
    }

    public void setRemainFuel(float remainFuel) {
        this.remainFuel = remainFuel;
    }

    /**
     * Returns the stored boxed value, which may be null.
     */
    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public float getPricePerHour() {
        return pricePerHour;
    }

    public void setPricePerHour(float pricePerHour) {
        this.pricePerHour = pricePerHour;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public int getFeeType() {
        return feeType;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    public String getPickSiteName() {
        return pickSiteName;
    }

    public void setPickSiteName(String pickSiteName) {
        this.pickSiteName = pickSiteName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCarDetail() {
        return carDetail;
    }

    public void setCarDetail(String carDetail) {
        this.carDetail = carDetail;
    }

    public String getCarImage() {
        return carImage;
    }

    public void setCarImage(String carImage) {
        this.carImage = carImage;
    }
}
