/*
 * Checks the light tiles against a Panel. A click on the switch and a touch at the dimmer's end
 * must leave the panel holding 1 and 255, and the dimmer's header percentage must follow. The
 * second test copies the panel data and gives the dimmer a 20 to 220 range. It then pushes a value
 * from the panel and checks both the bar's position and the value kept in the app's model. Each
 * test stops its panel in finally.
 */
package com.belneria.spad.spadmobile.rooms;

import static com.belneria.spad.spadmobile.rooms.Rooms.assertPanelValue;
import static com.belneria.spad.spadmobile.rooms.Rooms.component;
import static com.belneria.spad.spadmobile.rooms.Rooms.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.SPadMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import panel.Panel;

/** The switch and the dimmer on the rooms screen send RunSmartHomeFunction with their values. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightsTest {
    @Test
    public void switchAndDimmerSendTheirValues() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            Rooms.open(phone);
            component(tile(phone, "Ceiling light"), CompoundButton.class).performClick();
            assertPanelValue(phone, panel, 1, 1f);

            // 128 of 255 shows as half; dragged to the end the dimmer, as wide as its tile less margins, sends 255.
            assertEquals("Wall lamp (%50)", Rooms.header(phone, "Wall lamp").getText().toString());
            // A touch at the far end only reaches the top value if the bar actually spans the
            // tile. A bar narrower than half its tile fails here, before the touch.
            assertTrue(component(tile(phone, "Wall lamp"), SeekBar.class).getWidth() > tile(phone, "Wall lamp").getWidth() / 2);
            // At fraction 1 of the width, Rooms.touch puts the finger at width × 1 − 1, one pixel
            // inside the right edge.
            Rooms.touch(phone, component(tile(phone, "Wall lamp"), SeekBar.class), 1f, 0.5f);
            assertPanelValue(phone, panel, 2, 255f);
            assertEquals("Wall lamp (%100)", Rooms.header(phone, "Wall lamp").getText().toString());
        } finally {
            panel.stop();
        }
    }

    @Test
    public void aDimmerWithARangeShowsThePanelsValueAndKeepsIt() throws Exception {
        File data = PhoneHost.panelCopy("panel-dimmer-range");
        // The second group address changes from empty to 20;220, giving the wall lamp's dimmer the
        // range from 20 to 220. The first group address is part of the searched text, which places
        // the replacement on that component.
        PhoneHost.replaceInHome(data, "<groupaddress>1/1/3</groupaddress><secondgroupaddress></secondgroupaddress>",
                "<groupaddress>1/1/3</groupaddress><secondgroupaddress>20;220</secondgroupaddress>");
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start(data.getPath());
        try {
            Rooms.open(phone);
            SeekBar dimmer = component(tile(phone, "Wall lamp"), SeekBar.class);
            // 120 in the range 20 to 220 is half way.
            panel.changeComponent(2, 120f, true);
            // (120 − 20) / (220 − 20) = 0.5, so the bar shows 50. runUntil waits because the
            // pushed value arrives on the app's own schedule.
            assertTrue(phone.runUntil(() -> dimmer.getProgress() == 50, 5000));
            // The model keeps the panel's raw 120, not the bar's 50. The lookup reads component id
            // 2 of the first room.
            assertEquals(120f, SPadMobile.getInstance().GetRooms().get(0).getUIComponents().stream()
                    .filter(c -> c.getRoomComponent().getId() == 2).findFirst().get().getRoomComponent().getValue(), 0f);
        } finally {
            panel.stop();
        }
    }
}
