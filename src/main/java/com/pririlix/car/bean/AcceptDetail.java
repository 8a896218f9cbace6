/*
 * Holds the receiver's name, contact number, district and street address of a shipping
 * destination; with no setters or constructor, values arrive only by reflective filling such as
 * JSON parsing.
 */
package com.pririlix.car.bean;

/**
 * Where a paper invoice is sent.
 */
public class AcceptDetail {
    private String receiver;
    private String contactNo;
    private String district;
    private String address;

    public String getReceiver() {
        return receiver;
    }

    public String getContactNo() {
        return contactNo;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}
