/*
 * Holds one car's model, plate, site, image, description, prices, remaining mileage and fuel, and
 * coordinates, and passes them between Android components as a Parcelable. The getters and setters
 * only read and write fields. writeToParcel and the Parcel constructor must handle fields in the
 * same order, which differs from the declaration order. CREATOR rebuilds instances through that
 * constructor.
 */
package com.pririlix.car.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Car implements Parcelable {
    /**
     * Six strings, parcelled in the order carModel, carPlateNo, carSite, carImage, carDetail,
     * carSiteName.
     */
    private String carModel, carPlateNo, carSite, carImage, carDetail, carSiteName;
    /**
     * With the next two lines these are eight floats; the parcel order differs from this
     * declaration, so a new float needs matching edits in both parcel methods.
     */
    private float pricePerKm, pricePerMin,pricePerHour,pricePerDay;
    private float remainMileage, remainFuel;
    private float initialRate, initialMileage;
    /**
     * Parcelled last, x before y, as doubles.
     */
    private double location_x, location_y;

    /**
     * Builds an empty car for filling through setters; until then strings are null and numbers 0.
     */
    public Car() {
    }

    public float getPricePerHour() {
        return pricePerHour;
    }

    public void setPricePerHour(float pricePerHour) {
        this.pricePerHour = pricePerHour;
    }

    public float getPricePerDay() {
        return pricePerDay;
    }

    public void setPricePerDay(float pricePerDay) {
        this.pricePerDay = pricePerDay;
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

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getCarPlateNo() {
        return carPlateNo;
    }

    public void setCarPlateNo(String carPlateNo) {
        this.carPlateNo = carPlateNo;
    }

    public String getCarSite() {
        return carSite;
    }

    public void setCarSite(String carSite) {
        this.carSite = carSite;
    }

    public float getRemainMileage() {
        return remainMileage;
    }

    public void setRemainMileage(float remainMileage) {
        this.remainMileage = remainMileage;
    }

    public float getRemainFuel() {
        return remainFuel;
    }

    public void setRemainFuel(float remainFuel) {
        this.remainFuel = remainFuel;
    }

    public float getInitialRate() {
        return initialRate;
    }

    public void setInitialRate(float initialRate) {
        this.initialRate = initialRate;
    }

    public float getPricePerKm() {
        return pricePerKm;
    }

    public void setPricePerKm(float pricePerKm) {
        this.pricePerKm = pricePerKm;
    }

    public float getInitialMileage() {
        return initialMileage;
    }

    public void setInitialMileage(float initialMileage) {
        this.initialMileage = initialMileage;
    }

    public float getPricePerMin() {
        return pricePerMin;
    }

    public void setPricePerMin(float pricePerMin) {
        this.pricePerMin = pricePerMin;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Sequence is six strings, eight floats, two doubles. Adding, dropping or swapping a write
        // without the matching read shifts every later field on the receiving side.
        dest.writeString(this.carModel);
        dest.writeString(this.carPlateNo);
        dest.writeString(this.carSite);
        dest.writeString(this.carImage);
        dest.writeString(this.carDetail);
        dest.writeString(this.carSiteName);
        dest.writeFloat(this.remainMileage);
        dest.writeFloat(this.remainFuel);
        dest.writeFloat(this.initialRate);
        dest.writeFloat(this.pricePerKm);
        dest.writeFloat(this.initialMileage);
        dest.writeFloat(this.pricePerHour);
        dest.writeFloat(this.pricePerDay);
        dest.writeFloat(this.pricePerMin);
        dest.writeDouble(this.location_x);
        dest.writeDouble(this.location_y);
    }

    /**
     * Mirrors writeToParcel read for read; for example pricePerHour is the sixth float here
     * because it is the sixth float written.
     */
    protected Car(Parcel in) {
        this.carModel = in.readString();
        this.carPlateNo = in.readString();
        this.carSite = in.readString();
        this.carImage = in.readString();
        this.carDetail = in.readString();
        this.carSiteName = in.readString();
        this.remainMileage = in.readFloat();
        this.remainFuel = in.readFloat();
        this.initialRate = in.readFloat();
        this.pricePerKm = in.readFloat();
        this.initialMileage = in.readFloat();
        this.pricePerHour=in.readFloat();
        this.pricePerDay=in.readFloat();
        this.pricePerMin = in.readFloat();
        this.location_x = in.readDouble();
        this.location_y = in.readDouble();
    }

    /**
     * Required by Parcelable; newArray only allocates an array of nulls of the given size.
     */
    public static final Parcelable.Creator<Car> CREATOR = new Parcelable.Creator<Car>() {
        @Override
        public Car createFromParcel(Parcel source) {
            return new Car(source);
        }

        @Override
        public Car[] newArray(int size) {
            return new Car[size];
        }
    };

    /**
     * carSiteName is the sixth string in the parcel even though its accessors come last.
     */
    public String getCarSiteName() {
        return carSiteName;
    }

    public void setCarSiteName(String carSiteName) {
        this.carSiteName = carSiteName;
    }
}
