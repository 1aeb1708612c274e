/*
 * Starts a Panel and opens the rooms screen. It drives the volume bar, the media player's play
 * button and, on the Kitchen tab, a push switch, then waits for the panel to record each.
 */
package com.belneria.spad.spadmobile.rooms;

import static com.belneria.spad.spadmobile.rooms.Rooms.assertPanelValue;
import static com.belneria.spad.spadmobile.rooms.Rooms.component;
import static com.belneria.spad.spadmobile.rooms.Rooms.tile;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import panel.Panel;

/** The volume slider, the media player's play button and the push-pull switch send their values. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushPullVolumeMediaTest {
    @Test
    public void volumeMediaAndPushPullSendTheirValues() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            Rooms.open(phone);
            Rooms.touch(phone, component(tile(phone, "Volume"), SeekBar.class), 1f, 0.5f);
            // Touched at its right end, the volume bar leaves 100 at the panel, where the dimmer's
            // end gives 255.
            assertPanelValue(phone, panel, 8, 100f);

            tile(phone, "Music").findViewById(R.id.btnPlay).performClick();
            // Only the last RunSmartHomeFunction message naming component 7 is checked, not a
            // value. String.valueOf turns a missing message into "null", so the condition stays
            // false instead of throwing.
            assertTrue(phone.runUntil(() -> String.valueOf(panel.getLastValue("RunSmartHomeFunction")).contains("\"Id\":7"), 5000));

            Rooms.clickTab(phone, "Kitchen");
            // A push: on, and off again a second later.
            component(tile(phone, "Air vent"), CompoundButton.class).performClick();
            assertPanelValue(phone, panel, 12, 1f);
            // Each assertPanelValue polls for up to 5 s, so the 1 is seen first and the 0 after
            // the one-second release.
            assertPanelValue(phone, panel, 12, 0f);
        } finally {
            panel.stop();
        }
    }
}
