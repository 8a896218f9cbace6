/*
 * Holds one record with a plate number, its own id, an order id, a user id, a penalty amount and
 * points, a status, a location, a rule and a time, and passes it between components as a
 * Parcelable. The only constructor takes a Parcel, so new instances come through CREATOR.
 * writeToParcel writes the fields in declaration order, and the constructor reads them back in
 * that same order.
 */
package com.pririlix.car.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Illegal implements Parcelable {
    private String carPlateNo;
    private int id;
    private int orderId;
    private double penaltyAmount;
    private double penaltyPoint;
    private int status;
    private int userId;
    private String violationLocation;
    private String violationRule;
    private long violationTime;

    /**
     * Reads ten values in writeToParcel's order: a string, two ints, two doubles, two ints, two
     * strings, a long.
     */
    protected Illegal(Parcel in) {
        carPlateNo = in.readString();
        id = in.readInt();
        orderId = in.readInt();
        penaltyAmount = in.readDouble();
        penaltyPoint = in.readDouble();
        status = in.readInt();
        userId = in.readInt();
        violationLocation = in.readString();
        violationRule = in.readString();
        violationTime = in.readLong();
    }

    public String getCarPlateNo() {
        return carPlateNo;
    }

    public void setCarPlateNo(String carPlateNo) {
        this.carPlateNo = carPlateNo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public double getPenaltyAmount() {
        return penaltyAmount;
    }

    public void setPenaltyAmount(double penaltyAmount) {
        this.penaltyAmount = penaltyAmount;
    }

    public double getPenaltyPoint() {
        return penaltyPoint;
    }

    public void setPenaltyPoint(double penaltyPoint) {
        this.penaltyPoint = penaltyPoint;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getViolationLocation() {
        return violationLocation;
    }

    public void setViolationLocation(String violationLocation) {
        this.violationLocation = violationLocation;
    }

    public String getViolationRule() {
        return violationRule;
    }

    public void setViolationRule(String violationRule) {
        this.violationRule = violationRule;
    }

    public long getViolationTime() {
        return violationTime;
    }

    public void setViolationTime(long violationTime) {
        this.violationTime = violationTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor; swapping the two doubles here alone, for
        // example, would exchange penaltyAmount and penaltyPoint on the receiving side without any
        // error.
        dest.writeString(carPlateNo);
        dest.writeInt(id);
        dest.writeInt(orderId);
        dest.writeDouble(penaltyAmount);
        dest.writeDouble(penaltyPoint);
        dest.writeInt(status);
        dest.writeInt(userId);
        dest.writeString(violationLocation);
        dest.writeString(violationRule);
        dest.writeLong(violationTime);
    }

    /**
     * Unpacks through the Parcel constructor; newArray returns an array of nulls.
     */
    public static final Creator<Illegal> CREATOR = new Creator<Illegal>() {
        @Override
        public Illegal createFromParcel(Parcel in) {
            return new Illegal(in);
        }

        @Override
        public Illegal[] newArray(int size) {
            return new Illegal[size];
        }
    };
}
