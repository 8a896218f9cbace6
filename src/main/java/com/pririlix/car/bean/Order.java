package com.pririlix.car.bean;

/**
 * A finished trip of the user, as the trip lists show it.
 */
public class Order {
    private int tripId;
    /**
     * Epoch milliseconds.
     */
    private long startTime;
    private String carNo;
    private String pickSiteName;
    private String returnSiteName;
    private double amount;

    public int getTripId() {
        return tripId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getCarNo() {
        return carNo;
    }

    public String getPickSiteName() {
        return pickSiteName;
    }

    public String getReturnSiteName() {
        return returnSiteName;
    }

    public double getAmount() {
        return amount;
    }
}
