/*
 * Parses a panel message whose Message field is itself a JSON string holding Command and Value. It
 * then writes the message out with getJSON and parses that output again, checking that From, To,
 * Id and the command survive. getJSON also adds a DeviceId equal to the phone's stored UUID.
 */
package com.belneria.spad.spadmobile;

import static org.junit.Assert.assertEquals;

import com.belneria.spad.spadmobile.Helpers.DeviceIdUtils;
import com.belneria.spad.spadmobile.util.UpCatcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageTest {
    @Test
    public void panelMessageParsesIntoItsCommandAndBack() throws Exception {
        // Installs an UpCatcher on the Robolectric application in the static SPadMobile.upCatcher
        // before any Message is built.
        SPadMobile.upCatcher = new UpCatcher(RuntimeEnvironment.getApplication());
        // The inner message is escaped twice in the Java literal, so it reaches the parser as a
        // quoted JSON string, not a nested object.
        String json = "{\"From\":\"panel-7\",\"To\":\"phone-3\",\"Id\":\"42\","
                + "\"Message\":\"{\\\"Command\\\":\\\"SetAlarmSystemStatus\\\",\\\"Value\\\":\\\"true\\\"}\"}";

        Message message = new Message(json);
        assertEquals("SetAlarmSystemStatus", message.getCommand().getCommand());
        assertEquals("true", message.getCommand().getValue());

        JSONObject out = message.getJSON();
        Message back = new Message(out.toString());
        assertEquals("panel-7", back.getFrom());
        assertEquals("phone-3", back.getTo());
        assertEquals("42", back.getId());
        assertEquals("SetAlarmSystemStatus", back.getCommand().getCommand());
        assertEquals("true", back.getCommand().getValue());

        // the phone's id is kept, so a new start of the app sends the same one
        SPadMobile.upCatcher = new UpCatcher(RuntimeEnvironment.getApplication());
        assertEquals(out.getString("DeviceId"), DeviceIdUtils.getDeviceUuid().toString());
    }
}
