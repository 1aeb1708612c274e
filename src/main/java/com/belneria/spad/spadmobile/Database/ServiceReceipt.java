/*
 * A stored receipt for a concierge service: the service name as text, a description, the payment
 * deadline, a price and a state, all as the panel's strings, beside the panel's receipt id. The
 * deadline sits in the date column as text. Ordering by it compares characters, so the order is
 * right only if the panel's date format sorts that way.
 */
package com.belneria.spad.spadmobile.Database;

import com.j256.ormlite.field.DatabaseField;

/**
 * Concierge service receipt's model
 */

public class ServiceReceipt {
    /**
     * Local row key filled by ORMLite on create. No accessor exposes it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * The panel's receipt id.
     */
    @DatabaseField
    private int serviceReceiptId;
    @DatabaseField
    private String service;
    @DatabaseField
    private String description;
    /**
     * The payload's Date, in the column ServiceReceiptsActivity orders by.
     */
    @DatabaseField(columnName = "date")
    private String paymentDeadline;
    @DatabaseField
    private String price;
    @DatabaseField
    private String state;

    public void setServiceReceiptId(int serviceReceiptId) {
        this.serviceReceiptId = serviceReceiptId;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPaymentDeadline() {
        return paymentDeadline;
    }

    public void setPaymentDeadline(String paymentDeadline) {
        this.paymentDeadline = paymentDeadline;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
