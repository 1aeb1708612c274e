package com.belneria.spad.spadmobile;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command name and value of a panel message. Its JSON text is what Message carries in its Message
 * field.
 */
public class Command {
    private String command;
    private String value;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public JSONObject getJSON() {
        JSONObject result = new JSONObject();
        try {
            result.put("Command", command);
            result.put("Value", value);
        } catch (JSONException e) {
            Log.e("SPM_Command getjson() exception : ", "*" + e.toString());
        }
        return result;
    }
}
