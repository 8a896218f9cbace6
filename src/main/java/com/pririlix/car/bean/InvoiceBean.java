package com.pririlix.car.bean;

/**
 * An invoice of the user. status 0 is waiting to be issued; invoiceType 0 is electronic, 1 paper.
 */
public class InvoiceBean {
    private int invoiceId;
    private int invoiceType;
    private int status;
    /**
     * The shipping address of a paper invoice.
     */
    private AcceptDetail shipId;
    private String invoiceTime;
    private String email;
    private String title;
    private String taxNo;
    private String content;
    private double amount;
    /**
     * Epoch milliseconds.
     */
    private long createTime;
    /**
     * How many trips the invoice covers, and the time span they fall in.
     */
    private int count;
    private String between;

    public int getInvoiceId() {
        return invoiceId;
    }

    public int getInvoiceType() {
        return invoiceType;
    }

    public int getStatus() {
        return status;
    }

    public AcceptDetail getShipId() {
        return shipId;
    }

    public String getInvoiceTime() {
        return invoiceTime;
    }

    public String getEmail() {
        return email;
    }

    public String getTitle() {
        return title;
    }

    public String getTaxNo() {
        return taxNo;
    }

    public String getContent() {
        return content;
    }

    public double getAmount() {
        return amount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getCount() {
        return count;
    }

    public String getBetween() {
        return between;
    }
}
