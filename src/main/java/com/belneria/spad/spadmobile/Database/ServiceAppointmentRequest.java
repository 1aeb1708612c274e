/*
 * A stored appointment request for a concierge service. It holds the service and sub-type, an
 * amount, a description and the answer to it, start, end and request dates, a price, and a status
 * as both text and numeric code. Dates and price stay as the panel's strings and are never parsed
 * here. The linked Service is not stored, so a freshly loaded request has it null until setService
 * is called. Because serviceid holds the panel's service id, that lookup must compare against
 * Service.getServiceid, not Service.getId.
 */
package com.belneria.spad.spadmobile.Database;

import com.j256.ormlite.field.DatabaseField;

/**
 * Concierge service appointment request's model
 */

public class ServiceAppointmentRequest {
    /**
     * Local row key generated by ORMLite. It is separate from serviceAppointmentRequestid and has
     * no accessor.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * The panel's request id.
     */
    @DatabaseField
    private int serviceAppointmentRequestid;
    /**
     * The panel's service id.
     */
    @DatabaseField
    private int serviceid;
    @DatabaseField
    private String title;
    @DatabaseField
    private int subTypeId;
    /**
     * amount is a whole number. price below is text, so no arithmetic is done on it here.
     */
    @DatabaseField
    private int amount;
    @DatabaseField
    private String description;
    @DatabaseField
    private String descriptionAnswer;
    /**
     * startDate, endDate and requestDate are stored as text. Ordering by these columns in SQL
     * therefore compares characters, not points in time, and the panel's date format decides the
     * order.
     */
    @DatabaseField
    private String startDate;
    @DatabaseField
    private String endDate;
    @DatabaseField
    private String requestDate;
    @DatabaseField
    private String price;
    /**
     * status is the readable text and statusId the numeric code that goes with it. Both are set
     * separately, so nothing here keeps them in step.
     */
    @DatabaseField
    private String status;
    /**
     * 4 marks a deleted request.
     */
    @DatabaseField
    private int statusId;

    /**
     * Not annotated, so never stored.
     */
    private Service service;

    public int getServiceAppointmentRequestid() {
        return serviceAppointmentRequestid;
    }

    public void setServiceAppointmentRequestid(int serviceAppointmentRequestid) {
        this.serviceAppointmentRequestid = serviceAppointmentRequestid;
    }

    public int getServiceid() {
        return serviceid;
    }

    public void setServiceid(int serviceid) {
        this.serviceid = serviceid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSubTypeId() {
        return subTypeId;
    }

    public void setSubTypeId(int subTypeId) {
        this.subTypeId = subTypeId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionAnswer() {
        return descriptionAnswer;
    }

    public void setDescriptionAnswer(String descriptionAnswer) {
        this.descriptionAnswer = descriptionAnswer;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    /**
     * Null after a DAO query, because the field is not a column. It is only set through
     * setService.
     */
    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }
}
