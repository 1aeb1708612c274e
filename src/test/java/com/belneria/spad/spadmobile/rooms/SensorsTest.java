/*
 * Starts a Panel, opens the rooms screen and reads the text and icons of read-only sensor tiles on
 * two floors, comparing them to the values the panel holds. Icons are compared by the resource id
 * they were created from. The panel is stopped in finally.
 */
package com.belneria.spad.spadmobile.rooms;

import static com.belneria.spad.spadmobile.rooms.Rooms.component;
import static com.belneria.spad.spadmobile.rooms.Rooms.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import panel.Panel;

/** The read-only sensors show the values the panel holds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SensorsTest {
    @Test
    public void readOnlySensorsShowTheirValues() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            Rooms.open(phone);
            assertEquals("22.3°", text(phone, "Temperature"));
            assertTrue(component(tile(phone, "Window contact"), CompoundButton.class).isChecked());

            Rooms.chooseFloor(phone, "First floor");
            assertEquals("%48", text(phone, "Humidity"));
            assertEquals("3.5 km/h", text(phone, "Wind"));
            assertEquals("320 Lux", text(phone, "Brightness"));
            // The rain and floor heating icons are set a moment after the values.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            assertEquals(R.drawable.rain_off, icon(phone, "Rain"));
            assertEquals(R.drawable.flh_on, icon(phone, "Floor heating"));
        } finally {
            panel.stop();
        }
    }

    private static String text(PhoneHost phone, String name) {
        // The tile's textViewTemp holds the value with its unit, for example "3.5 km/h".
        return ((TextView) tile(phone, name).findViewById(R.id.textViewTemp)).getText().toString();
    }

    private static int icon(PhoneHost phone, String name) {
        // getCreatedFromResId returns the drawable's resource id, so the icon is compared by
        // resource, not by pixels.
        return shadowOf(((ImageView) tile(phone, name).findViewById(R.id.imageViewStatus)).getDrawable()).getCreatedFromResId();
    }
}
