/*
 * A stored concierge message as the panel reports it. It keeps the panel's ids and names for
 * sender and receiver, a header, detail text and the panel's date text. isOutBox sorts a row into
 * the outbox or the inbox, and status carries the panel's state code.
 */
package com.belneria.spad.spadmobile.Database;

import com.j256.ormlite.field.DatabaseField;

/**
 * Concierge message's model
 */

public class Message {
    /**
     * ORMLite fills this on create, so getId returns 0 for a Message that was never stored. It is
     * unrelated to messageId.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * The panel's message id.
     */
    @DatabaseField
    private int messageId;
    @DatabaseField
    private boolean isOutBox;
    /**
     * 4 marks a deleted message.
     */
    @DatabaseField
    private int status;
    @DatabaseField
    private String header;
    @DatabaseField
    private String detail;
    /**
     * Each party is kept twice, as a numeric id and as name text, so a later rename leaves rows
     * already stored with the old name.
     */
    @DatabaseField
    private int receiverId;
    @DatabaseField
    private String receiver;
    @DatabaseField
    private int senderId;
    @DatabaseField
    private String sender;
    /**
     * The panel's date text, as it came.
     */
    @DatabaseField
    private String date;

    public int getId() {
        return id;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public boolean isOutBox() {
        return isOutBox;
    }

    public void setOutBox(boolean isOutBox) {
        this.isOutBox = isOutBox;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
