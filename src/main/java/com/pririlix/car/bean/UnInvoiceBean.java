package com.pririlix.car.bean;

/**
 * A finished trip that no invoice covers yet.
 */
public class UnInvoiceBean {
    private int orderId;
    /**
     * Epoch milliseconds.
     */
    private long startTime;
    private String carNo;
    private double amount;

    public int getOrderId() {
        return orderId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getCarNo() {
        return carNo;
    }

    public double getAmount() {
        return amount;
    }
}
