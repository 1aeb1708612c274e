/*
 * Wraps one row of the Parse "Message" class, storing command, sender, recipient, text, device id
 * and a date string as named fields. The class annotation and the registerSubclass calls in
 * ParseService let queries return this type. send saves a message in the background and drops the
 * shared connection state to NotConnected when the save fails.
 */
package com.belneria.spad.spadmobile.Services.Parse;

import android.util.Log;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

@ParseClassName("Message")
public class ParseMessage extends ParseObject{
    private static final String TAG = "SPM_ParseMessage";
    public static final String COMMAND = "command";
    public static final String FROM = "from";
    public static final String TO = "to";
    public static final String MESSAGE = "message";
    public static final String DATE = "date";
    public static final String DEVICE_ID = "deviceId";

    public ParseMessage() {
        // A default constructor is required.
    }

    /**
     * Fills every field at once. ParseService reads command 0 as a registration probe and command
     * 1 as a message carrying a payload.
     */
    public ParseMessage(int command, String from, String to, String message, String deviceId, String date) {
        super();
        put(COMMAND, command);
        put(FROM, from);
        put(TO, to);
        put(MESSAGE, message);
        put(DEVICE_ID, deviceId);
        put(DATE, date);

    }

    /**
     * Saves the argument rather than this, so callers pass the message to itself. Success changes
     * nothing here; only a failed save touches ParseService.parseConnectionState.
     */
    public void send(ParseMessage message){
        Log.i(TAG, "send(From: " + message.getFrom() + ", To:" + message.getTo() + ", Command: " + message.getCommand() + ", Message: " + message.getMessage() + ")");
        message.saveInBackground(new SaveCallback(){
            public void done(ParseException ex){
                if (ex != null){
                    Log.e(TAG, "send() done() return = false, ParseException: " + ex.getLocalizedMessage());
                    ParseService.parseConnectionState = ParseConnectionStatus.NotConnected;
                }
            }
        });
    }

    public int getCommand() {
        return getInt(COMMAND);
    }

    public void setCommand(int command) {
        put(COMMAND, command);
    }

    public String getFrom() {
        return getString(FROM);
    }

    public void setFrom(String from) { put(FROM, from); }

    public String getTo() { return getString(TO); }

    public void setTo(String to) {
        put(TO, to);
    }

    public String getMessage() { return getString(MESSAGE); }

    public  void setMessage(String message) {
        put(MESSAGE, message);
    }

    public String getDate() { return getString(DATE); }

    public void setDate(String date) { put(DATE, date); }

    public String getDeviceId() { return getString(DEVICE_ID); }

    public void setDeviceId(String deviceId) { put(DEVICE_ID, deviceId); }
}
