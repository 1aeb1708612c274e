/*
 * Represents a message with sender, recipient, id, cloud flag, device id, date and a Command,
 * built either from JSON text or empty and then filled by setters. The JSON constructor reads the
 * outer object, then parses its Message text as a nested object holding Command and Value. getJSON
 * writes the reverse shape, putting the command's JSON back as a string under Message and filling
 * in a current date and an empty id when these are missing.
 */
package com.belneria.spad.spadmobile;

import android.util.Log;

import com.belneria.spad.spadmobile.Helpers.DeviceIdUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {
    private String id;
    private boolean cloud;
    private String to;
    private String from;
    private String message;
    private Command command;
    /**
     * Captured once when the object is built. getJSON reads the device id afresh instead of using
     * this field, so setDeviceId affects only getDeviceId and toString.
     */
    private String deviceId = DeviceIdUtils.getDeviceUuid().toString();
    private Date date;

    /**
     * From, To and Message are required. A missing key throws JSONException, which is logged and
     * leaves the remaining fields, including command, unset.
     */
    public Message(String jsonMessage) {
        try {

            JSONObject jsonObj = new JSONObject(jsonMessage);
            this.from = jsonObj.getString("From");
            this.to = jsonObj.getString("To");
            this.message = jsonObj.getString("Message");
            // Id is optional: getString throws when the key is absent, and this inner catch lets
            // parsing continue with id still null.
            try{
                if(jsonObj.getString("Id") != null && jsonObj.getString("Id").length() > 0)
                    this.id = jsonObj.getString("Id");
            } catch (Exception e){
                Log.e("SPM_Message Exception : ", "-" + e.toString());
            }

            // The Message value is itself JSON text. If Command or Value is missing, command is
            // already assigned but only partly filled.
            JSONObject jsonCommand = new JSONObject(message);

            this.command = new Command();
            this.command.setCommand(jsonCommand.getString("Command"));
            this.command.setValue(jsonCommand.getString("Value"));


        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("SPM_Message JSONExcep : ", "*" + e.toString());
        }
    }

    /**
     * Leaves id, command and date null, so getJSON omits Message and fills Date and Id with
     * defaults.
     */
    public Message() {
        from = "";
        to = "";
        message = "";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isCloud() {
        return cloud;
    }

    public void setCloud(boolean cloud) {
        this.cloud = cloud;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Command getCommand() {
        return command;
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    /**
     * Serializes command rather than the raw message field, so text set only through setMessage is
     * not written. isCloud is written here but never read back by the JSON constructor.
     */
    public JSONObject getJSON() {
        JSONObject result = new JSONObject();
        try {
            result.put("From", from);
            result.put("To", to);
            result.put("isCloud", isCloud());
            result.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
            if (date != null) {
                result.put("Date", DateTimeUtils.getDateTime(date));
            } else {
                result.put("Date", DateTimeUtils.getDateTime(new Date()));
            }

            if (id != null) {
                result.put("Id", id.toString());
            } else {
                result.put("Id", "");
            }
            if (command != null) {
                result.put("Message", command.getJSON().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("SPM_Message getjson() exception : ", "*" + e.toString());
        }

        return result;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        return "Message{" +
                "id='" + id + '\'' +
                ", cloud=" + cloud +
                ", to='" + to + '\'' +
                ", from='" + from + '\'' +
                ", message='" + message + '\'' +
                ", command=" + command +
                ", deviceId='" + deviceId + '\'' +
                ", date=" + date +
                '}';
    }
}
