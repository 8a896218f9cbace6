package com.pririlix.car.bean;

/**
 * A coupon of the signed-in user as /user/coupons lists it. expireTime is in milliseconds;
 * status 0 is unused, 1 used, 2 expired.
 */
public class Coupon {
    private String name;
    private double amount;
    private long expireTime;
    private int status;

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getStatus() {
        return status;
    }
}
