package com.belneria.spad.spadmobile.rooms;

import static com.belneria.spad.spadmobile.rooms.Rooms.assertPanelValue;
import static com.belneria.spad.spadmobile.rooms.Rooms.component;
import static com.belneria.spad.spadmobile.rooms.Rooms.tile;
import android.view.View;

import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import panel.Panel;

import com.sdsmdg.harjot.crollerTest.Croller;

/** Blind buttons (short and long up and down, stop) and the blind actuator's knob send their values. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlindsTest {
    @Test
    public void blindButtonsAndKnobSendTheirValues() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            Rooms.open(phone);
            View blind = tile(phone, "Window blind");
            blind.findViewById(R.id.imageButtonUp).performClick();
            moved(phone, panel, 2f);
            blind.findViewById(R.id.imageButtonUp).performLongClick();
            moved(phone, panel, 3f);
            blind.findViewById(R.id.imageButtonDown).performClick();
            moved(phone, panel, 1f);
            blind.findViewById(R.id.imageButtonDown).performLongClick();
            moved(phone, panel, 4f);
            blind.findViewById(R.id.imageButtonStop).performClick();
            moved(phone, panel, 0f);

            Rooms.chooseFloor(phone, "First floor");
            tile(phone, "Roller shutter").findViewById(R.id.imageButtonDown).performLongClick();
            assertPanelValue(phone, panel, 13, 4f);
            // The knob turned to its end: 100 % of 255.
            Rooms.touch(phone, component(tile(phone, "Curtain"), Croller.class), 1f, 1f);
            assertPanelValue(phone, panel, 14, 255f);
        } finally {
            panel.stop();
        }
    }

    // The panel's echo sets the app's value on a thread of its own, and a press sets the same value
    // itself, so the app's value cannot tell that the echo has come; the next press comes a second
    // later, as a user's does.
    private static void moved(PhoneHost phone, Panel panel, float value) {
        assertPanelValue(phone, panel, 3, value);
        phone.run(1000);
    }
}
