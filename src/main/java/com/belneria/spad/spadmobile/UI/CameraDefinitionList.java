/*
 * Builds the list of configured IP cameras from the app's default shared preferences by checking
 * eight fixed slots in order. Each slot has a name key and an IP key. A slot yields a
 * CameraDefinition only when both keys resolve to non-empty strings, so the returned list holds
 * between zero and eight entries, in slot order.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class CameraDefinitionList {

    /**
     * Returns a new list on every call and never null; if no IPs are stored, the list is empty.
     * The context is used only to reach the default preferences.
     */
    public List<CameraDefinition> GetCameraDefinitions(Context context) {
        List<CameraDefinition> list = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // A missing name key falls back to "Camera N", so an unnamed slot still counts; only a
        // name saved as an empty string disables the slot. For example, slot 3 with an IP but no
        // stored name comes back as "Camera 3".
        String camera1Name = prefs.getString("prefIPCamera1_Name", "Camera 1");
        String camera2Name = prefs.getString("prefIPCamera2_Name", "Camera 2");
        String camera3Name = prefs.getString("prefIPCamera3_Name", "Camera 3");
        String camera4Name = prefs.getString("prefIPCamera4_Name", "Camera 4");
        String camera5Name = prefs.getString("prefIPCamera5_Name", "Camera 5");
        String camera6Name = prefs.getString("prefIPCamera6_Name","Camera 6");
        String camera7Name = prefs.getString("prefIPCamera7_Name", "Camera 7");
        String camera8Name = prefs.getString("prefIPCamera8_Name", "Camera 8");

        // Slot 1 shows the pattern that slots 2 to 8 repeat. The IP is read only after the name
        // passes, and an absent IP defaults to empty, which skips the slot.
        if (!camera1Name.isEmpty()) {
            String ip = prefs.getString("prefIPCamera1_IP", "");
            if (!ip.isEmpty()) {
                CameraDefinition cameraDefinition = new CameraDefinition();
                cameraDefinition.SetName(camera1Name);
                cameraDefinition.SetIP(ip);
                list.add(cameraDefinition);
            }
        }

        // Same check as slot 1. A skipped slot leaves no gap, so list positions stop matching slot
        // numbers: with only slots 1 and 3 set, they land at indices 0 and 1.
        if (!camera2Name.isEmpty()){
            String ip = prefs.getString("prefIPCamera2_IP", "");
            if (!ip.isEmpty()) {
                CameraDefinition cameraDefinition = new CameraDefinition();
                cameraDefinition.SetName(camera2Name);
                cameraDefinition.SetIP(ip);
                list.add(cameraDefinition);
            }
        }

        if (!camera3Name.isEmpty()){
            String ip = prefs.getString("prefIPCamera3_IP", "");
            if (!ip.isEmpty()) {
                CameraDefinition cameraDefinition = new CameraDefinition();
                cameraDefinition.SetName(camera3Name);
                cameraDefinition.SetIP(ip);
                list.add(cameraDefinition);
            }
        }

        if (!camera4Name.isEmpty()){
            String ip = prefs.getString("prefIPCamera4_IP", "");
            if (!ip.isEmpty()) {
                CameraDefinition cameraDefinition = new CameraDefinition();
                cameraDefinition.SetName(camera4Name);
                cameraDefinition.SetIP(ip);
                list.add(cameraDefinition);
            }
        }

        if (!camera5Name.isEmpty()){
            String ip = prefs.getString("prefIPCamera5_IP", "");
            if (!ip.isEmpty()) {
                CameraDefinition cameraDefinition = new CameraDefinition();
                cameraDefinition.SetName(camera5Name);
                cameraDefinition.SetIP(ip);
                list.add(cameraDefinition);
            }
        }

        if (!camera6Name.isEmpty()){
            String ip = prefs.getString("prefIPCamera6_IP", "");
            if (!ip.isEmpty()) {
                CameraDefinition cameraDefinition = new CameraDefinition();
                cameraDefinition.SetName(camera6Name);
                cameraDefinition.SetIP(ip);
                list.add(cameraDefinition);
            }
        }

        if (!camera7Name.isEmpty()){
            String ip = prefs.getString("prefIPCamera7_IP", "");
            if (!ip.isEmpty()) {
                CameraDefinition cameraDefinition = new CameraDefinition();
                cameraDefinition.SetName(camera7Name);
                cameraDefinition.SetIP(ip);
                list.add(cameraDefinition);
            }
        }

        if (!camera8Name.isEmpty()){
            String ip = prefs.getString("prefIPCamera8_IP", "");
            if (!ip.isEmpty()) {
                CameraDefinition cameraDefinition = new CameraDefinition();
                cameraDefinition.SetName(camera8Name);
                cameraDefinition.SetIP(ip);
                list.add(cameraDefinition);
            }
        }

        // Entries keep slot order 1 to 8, so a caller that shows the list shows the cameras in
        // that order.
        return list;
    }
}
