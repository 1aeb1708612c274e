/*
 * Starts a Panel, opens the rooms screen and changes component values at the panel, then waits
 * with runUntil for the tiles to show them. The first part covers values the panel pushes. The
 * second part covers a change made without notice, which only shows once the screen's refresh menu
 * item is clicked.
 */
package com.belneria.spad.spadmobile.rooms;

import static com.belneria.spad.spadmobile.rooms.Rooms.component;
import static com.belneria.spad.spadmobile.rooms.Rooms.tile;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.UI.SmartHomeFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import panel.Panel;

/** Values the panel pushes (SmartHomeDataChange) or gives on request (SetComponentValues) show on the tiles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelValuesTest {
    @Test
    public void valuesFromThePanelShow() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            SmartHomeFunctions rooms = Rooms.open(phone);
            CompoundButton light = component(tile(phone, "Ceiling light"), CompoundButton.class);
            TextView thermostat = tile(phone, "Thermostat").findViewById(R.id.textViewTemp);
            panel.changeComponent(1, 1f, true);
            panel.changeComponent(4, 19.5f, true);
            // Both changes are pushed (true), so no request from the app is needed. A single wait
            // covers both, because they can arrive in either order.
            assertTrue(phone.runUntil(() -> light.isChecked() && thermostat.getText().toString().equals("19.5°"), 5000));

            // Changed at the panel without a word: the screen's refresh asks for the values.
            panel.changeComponent(2, 255f, false);
            // The change above came without notice, so only this refresh makes the app ask again.
            // The header then turns 255 into %100.
            shadowOf(rooms).clickMenuItem(R.id.action_refreshScreen);
            assertTrue(phone.runUntil(() -> Rooms.header(phone, "Wall lamp").getText().toString().equals("Wall lamp (%100)"), 5000));
        } finally {
            panel.stop();
        }
    }
}
