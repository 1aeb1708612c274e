/*
 * Wraps the default SharedPreferences with per-type in-memory caches. Every put stores the value
 * in its map and writes it to preferences with apply, which commits asynchronously. Every get
 * checks the map first, falls back to preferences on a miss and caches what it read. Room and
 * scenario lists are stored as JSON strings in stringmap, under keys built from the current
 * account's device id. dirty and cleanMaps only drop cached entries, so the next get rereads
 * preferences.
 */
package com.belneria.spad.spadmobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belneria.spad.spadmobile.Database.Room;
import com.belneria.spad.spadmobile.Database.Scenario;
import com.belneria.spad.spadmobile.SPadMobile;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UpCatcher {
    private Gson gson;
    public SharedPreferences prefs;

    /**
     * Holds the very objects given to putObject, so later changes to such an object are seen by
     * getObject but not saved until putObject runs again.
     */
    private HashMap<String, Object> map;
    private HashMap<String, Integer> intmap;
    private HashMap<String, Boolean> boolmap;
    /**
     * Shared by putString, getString and the room and scenario lists, so a plain string key equal
     * to a list key would overwrite that list's JSON.
     */
    private HashMap<String, String> stringmap;
    private HashMap<String, Float> floatmap;

    public UpCatcher(Context context) {
        map = new HashMap<>();
        intmap = new HashMap<>();
        boolmap = new HashMap<>();
        stringmap = new HashMap<>();
        floatmap = new HashMap<>();

        gson = new Gson();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putObject(String name, Object val) {
        map.put(name, val);

        prefs.edit().putString(name, gson.toJson(val)).apply();
    }
    public Object getObject(String name, Type typeOfObject) {
        Object val = map.get(name);
        if (val == null) {
            String json = prefs.getString(name, null);
            if (json != null) {
                try {
                    val = gson.fromJson(json, typeOfObject);
                } catch (Exception ignored) {}
            }

            // A null result is cached too, but since a null entry counts as a miss, the next call
            // rereads preferences.
            map.put(name, val);
        }
        return val;
    }

    public void putRoomList(List<Room> list) {
        // Needs a current account; the key is prefRooms followed by its device id, so each device
        // keeps its own list.
        String name = "prefRooms" + SPadMobile.getCurrentSpadAccount().getDeviceId();
        String json = gson.toJson(list);
        stringmap.put(name, json);

        prefs.edit().putString(name, json).apply();
    }
    public List<Room> getRoomList() {
        String name = "prefRooms" + SPadMobile.getCurrentSpadAccount().getDeviceId();

        List<Room> returnList = new ArrayList<>();
        if (stringmap.get(name) == null) {
            String json = prefs.getString(name, null);
            if (json != null) {
                try {
                    Type type = new TypeToken<ArrayList<Room>>() {}.getType();
                    returnList = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // When preferences hold no list, the JSON of an empty list is cached, so later calls
            // skip preferences until dirty or cleanMaps runs.
            stringmap.put(name, gson.toJson(returnList));
        }
        else {
            // Deserializes a fresh list on every call, so callers can modify the result without
            // touching the cached copy.
            returnList = gson.fromJson(stringmap.get(name), new TypeToken<ArrayList<Room>>() {}.getType());
        }
        return  returnList;
    }

    public void putScenarioList(List<Scenario> list) {
        // Without a current account the list is neither cached nor saved.
        if (SPadMobile.getCurrentSpadAccount() != null) {
            String name = "prefScenarios" + SPadMobile.getCurrentSpadAccount().getDeviceId();
            String json = gson.toJson(list);
            stringmap.put(name, json);

            prefs.edit().putString(name, json).apply();
        }
    }
    public List<Scenario> getScenarioList() {
        List<Scenario> returnList = new ArrayList<>();
        // Without a current account an empty list is returned.
        if (SPadMobile.getCurrentSpadAccount() != null) {
            String name = "prefScenarios" + SPadMobile.getCurrentSpadAccount().getDeviceId();
            if (stringmap.get(name) == null) {
                String json = prefs.getString(name, null);
                if (json != null) {
                    try {
                        Type type = new TypeToken<ArrayList<Scenario>>() {}.getType();
                        returnList = gson.fromJson(json, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                stringmap.put(name, gson.toJson(returnList));
            }
            else {
                returnList = gson.fromJson(stringmap.get(name), new TypeToken<ArrayList<Scenario>>() {}.getType());
            }
        }
        return  returnList;
    }

    public void putInt(String name, int val) {
        intmap.put(name, val);
        prefs.edit().putInt(name, val).apply();
    }
    public int getInt(String name, int def) {
        Integer val = intmap.get(name);
        if (val == null) {
            // The default is cached along with real values, so a later call with a different
            // default still returns the first one until the key is dirtied.
            val = prefs.getInt(name, def);
            intmap.put(name, val);
        }
        return val;
    }

    public void putFloat(String name, Float val) {
        floatmap.put(name, val);
        prefs.edit().putFloat(name, val).apply();
    }
    public  Float getFloat(String name, Float def) {
        Float val = floatmap.get(name);
        if (val == null) {
            val = prefs.getFloat(name, def);
            floatmap.put(name, val);
        }
        return val;
    }

    public void putString(String name, String val) {
        stringmap.put(name, val);
        prefs.edit().putString(name, val).apply();
    }
    public String getString(String name, String def) {
        String val = stringmap.get(name);
        if (val == null) {
            val = prefs.getString(name, def);
            stringmap.put(name, val);
        }
        return val;
    }

    public void putBool(String name, boolean val) {
        boolmap.put(name, val);
        prefs.edit().putBoolean(name, val).apply();
    }
    public boolean getBool(String name, Boolean def) {
        Boolean val = boolmap.get(name);
        if (val == null) {
            val = prefs.getBoolean(name, def);
            boolmap.put(name, val);
        }
        return val;
    }

    /**
     * Leaves preferences untouched; the next get for this name reads the stored value again.
     */
    public void dirty(String name) {
        map.remove(name);
        stringmap.remove(name);
        intmap.remove(name);
        boolmap.remove(name);
        floatmap.remove(name);
    }
    public void cleanMaps() {
        map.clear();
        stringmap.clear();
        intmap.clear();
        boolmap.clear();
        floatmap.clear();
    }

}
