/*
 * Holds one refuel record: order id, time, amount, plate, remark, receipt paths and the fuel
 * levels before and after. It writes itself into a Parcel and reads itself back in the same field
 * order, so it can pass between screens in an Intent or Bundle. CREATOR is the entry point Android
 * uses to rebuild it.
 */
package com.pririlix.car.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A refuel record of a trip, handed from the lists to the detail screen as a Parcelable.
 */
public class Refuel implements Parcelable {
    private int orderId;
    /**
     * Epoch milliseconds.
     */
    private long createTime;
    private double amount;
    private String carPlateNo;
    private String remark;
    /**
     * Server paths of the receipt photos.
     */
    private String[] invoiceList;
    /**
     * Litres in the tank before and after.
     */
    private double beforeFuel;
    private double afterFuel;

    /**
     * Must mirror writeToParcel field for field: int, long, double, two strings, string array, two
     * doubles. createStringArray pairs with writeStringArray and gives back null when a null array
     * was written.
     */
    protected Refuel(Parcel in) {
        orderId = in.readInt();
        createTime = in.readLong();
        amount = in.readDouble();
        carPlateNo = in.readString();
        remark = in.readString();
        invoiceList = in.createStringArray();
        beforeFuel = in.readDouble();
        afterFuel = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orderId);
        dest.writeLong(createTime);
        dest.writeDouble(amount);
        dest.writeString(carPlateNo);
        dest.writeString(remark);
        dest.writeStringArray(invoiceList);
        dest.writeDouble(beforeFuel);
        dest.writeDouble(afterFuel);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Looked up by name during unparcelling; createFromParcel delegates to the protected
     * constructor, and newArray only allocates.
     */
    public static final Creator<Refuel> CREATOR = new Creator<Refuel>() {
        @Override
        public Refuel createFromParcel(Parcel in) {
            return new Refuel(in);
        }

        @Override
        public Refuel[] newArray(int size) {
            return new Refuel[size];
        }
    };

    public int getOrderId() {
        return orderId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public double getAmount() {
        return amount;
    }

    public String getCarPlateNo() {
        return carPlateNo;
    }

    public String getRemark() {
        return remark;
    }

    public String[] getInvoiceList() {
        return invoiceList;
    }

    public double getBeforeFuel() {
        return beforeFuel;
    }

    public double getAfterFuel() {
        return afterFuel;
    }
}
