/*
 * Carries one station's identity, address, coordinates, car and parking counts and distance, and
 * flattens itself into a Parcel and back. The protected constructor reads the fields in the same
 * order writeToParcel writes them, and CREATOR calls that constructor when Android rebuilds the
 * object.
 */
package com.pririlix.car.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A car station as /home/getcarsites lists it: location_x is the longitude, location_y the
 * latitude, distance is in km from the point asked about. Parcelable so a picked station can be
 * handed back in a result Bundle.
 */
public class CarStation implements Parcelable {
    private String siteNo, siteName, address;
    private double location_x, location_y;
    private int carNumber, parkingNumber;
    private double distance;

    /**
     * Reads three strings, two doubles, two ints, then distance, matching writeToParcel; swapping
     * any two reads would put, say, the longitude into the latitude or misread the rest of the
     * stream.
     */
    protected CarStation(Parcel in) {
        siteNo = in.readString();
        siteName = in.readString();
        address = in.readString();
        location_x = in.readDouble();
        location_y = in.readDouble();
        carNumber = in.readInt();
        parkingNumber = in.readInt();
        distance = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(siteNo);
        dest.writeString(siteName);
        dest.writeString(address);
        dest.writeDouble(location_x);
        dest.writeDouble(location_y);
        dest.writeInt(carNumber);
        dest.writeInt(parkingNumber);
        dest.writeDouble(distance);
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name when it unparcels the class; newArray only allocates
     * an array of nulls.
     */
    public static final Creator<CarStation> CREATOR = new Creator<CarStation>() {
        @Override
        public CarStation createFromParcel(Parcel in) {
            return new CarStation(in);
        }

        @Override
        public CarStation[] newArray(int size) {
            return new CarStation[size];
        }
    };

    public String getSiteNo() {
        return siteNo;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getAddress() {
        return address;
    }

    public double getLocation_x() {
        return location_x;
    }

    public double getLocation_y() {
        return location_y;
    }

    public int getCarNumber() {
        return carNumber;
    }

    public int getParkingNumber() {
        return parkingNumber;
    }

    public double getDistance() {
        return distance;
    }
}
