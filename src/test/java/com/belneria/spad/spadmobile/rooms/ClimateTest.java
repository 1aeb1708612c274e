/*
 * Both tests start a Panel from stubs/panel and drive the climate tiles of the rooms screen
 * through PhoneHost. assertPanelValue then checks the value the panel ends up holding for each
 * component id. changeComponent sets values at the panel before the screen opens, so the app shows
 * them when it loads. Each panel is stopped in finally, so a failed assertion does not leave it
 * running for the next test.
 */
package com.belneria.spad.spadmobile.rooms;

import static com.belneria.spad.spadmobile.rooms.Rooms.assertPanelValue;
import static com.belneria.spad.spadmobile.rooms.Rooms.tile;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import panel.Panel;

/** Thermostat setpoint and mode, fan level, swing and humidity setpoint send their values. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClimateTest {
    @Test
    public void climateControlsSendTheirValues() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            // The swing at level 2 at the panel.
            panel.changeComponent(15, 3f, false);
            Rooms.open(phone);
            View thermostat = tile(phone, "Thermostat");
            thermostat.findViewById(R.id.imageButtonUp).performClick();
            // The Up press only changes the setpoint shown on the tile, here to 22.0°. The panel's
            // value is checked once OK has been pressed.
            assertEquals("22.0°", ((TextView) thermostat.findViewById(R.id.textViewTemp)).getText().toString());
            thermostat.findViewById(R.id.btnThermostOk).performClick();
            assertPanelValue(phone, panel, 4, 22f);
            // Comfort, then Standby.
            tile(phone, "Thermostat mode").findViewById(R.id.imageButtonUp).performClick();
            assertPanelValue(phone, panel, 6, 2f);

            Rooms.clickTab(phone, "Kitchen");
            // Level 1, then level 2.
            tile(phone, "Hood fan").findViewById(R.id.imageButtonUp).performClick();
            // The panel holds 3 here for level 2, one above the level, matching the swing set to 3
            // at the start.
            assertPanelValue(phone, panel, 10, 3f);

            Rooms.chooseFloor(phone, "First floor");
            // The swing shows the panel's level 2; one step up is level 3.
            View swing = tile(phone, "Air conditioner swing");
            // The icon's resource id shows that the screen took level 2 from the panel's 3. This
            // must hold before the press, so the step counts up from 2.
            assertEquals(R.drawable.swing_2, shadowOf(((ImageView) swing.findViewById(R.id.imageViewFanLevel)).getDrawable()).getCreatedFromResId());
            swing.findViewById(R.id.imageButtonUp).performClick();
            assertPanelValue(phone, panel, 15, 4f);
            View humidifier = tile(phone, "Humidifier");
            humidifier.findViewById(R.id.imageButtonUp).performClick();
            // As with the thermostat, the humidity setpoint reaches the panel only after the OK
            // press below, here as 46.
            assertEquals("%46", ((TextView) humidifier.findViewById(R.id.textViewTemp)).getText().toString());
            humidifier.findViewById(R.id.btnThermostOk).performClick();
            assertPanelValue(phone, panel, 16, 46f);
        } finally {
            panel.stop();
        }
    }

    @Test
    public void aHumiditySetpointStepsUpToItsTopAndIsSent() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            // 99 is set at the panel without notice before the screen opens, so the app starts
            // from it. One Up press then reaches 100, which shows as %100 and is held at the panel
            // as 100.
            panel.changeComponent(16, 99f, false);
            Rooms.open(phone);
            Rooms.chooseFloor(phone, "First floor");
            View humidifier = tile(phone, "Humidifier");
            humidifier.findViewById(R.id.imageButtonUp).performClick();
            assertEquals("%100", ((TextView) humidifier.findViewById(R.id.textViewTemp)).getText().toString());
            humidifier.findViewById(R.id.btnThermostOk).performClick();
            assertPanelValue(phone, panel, 16, 100f);
        } finally {
            panel.stop();
        }
    }
}
