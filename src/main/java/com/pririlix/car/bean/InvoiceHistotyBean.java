package com.pririlix.car.bean;

/**
 * An invoice title or a shipping address the user saved with an earlier invoice: a title has
 * its id in title, an address has its id in ship.
 */
public class InvoiceHistotyBean extends AcceptDetail {
    /**
     * The title type: 0 or 1, as the invoice form's two choices.
     */
    private int type;
    private int title;
    private String companyName;
    private String taxNo;
    private int ship;

    public int getType() {
        return type;
    }

    public int getTitle() {
        return title;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getTaxNo() {
        return taxNo;
    }

    public int getShip() {
        return ship;
    }
}
