/*
 * Opens the rooms screen and reads the tab titles from the tab strip. It clicks the Kitchen tab
 * and checks the pager's page and a tile on it. It then chooses another floor through the floor
 * button and checks that the new screen has that floor's tabs and tiles and none from the first
 * floor. The panel is stopped in finally.
 */
package com.belneria.spad.spadmobile.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.UI.SmartHomeFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import panel.Panel;

/** The rooms screen shows a tab per room of a floor; the floor chooser shows another floor's rooms. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomTabsTest {
    @Test
    public void aTabPerRoomAndTheFloorChooser() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            SmartHomeFunctions rooms = Rooms.open(phone);
            assertEquals(List.of("Living room", "Kitchen"), tabs(rooms));
            Rooms.clickTab(phone, "Kitchen");
            // Kitchen is the second tab, so the zero-based pager index is 1.
            assertEquals(1, ((ViewPager) rooms.findViewById(R.id.pager)).getCurrentItem());
            assertNotNull(Rooms.tile(phone, "Hood fan"));

            // The floor button must be visible, because chooseFloor taps it next.
            assertEquals(View.VISIBLE, rooms.findViewById(R.id.fab_openroom).getVisibility());
            SmartHomeFunctions firstFloor = Rooms.chooseFloor(phone, "First floor");
            assertEquals(List.of("Bedroom", "Terrace"), tabs(firstFloor));
            assertNotNull(Rooms.tile(phone, "Roller shutter"));
            // tile searches the new current screen, so the first floor's Ceiling light is absent
            // from it.
            assertNull(Rooms.tile(phone, "Ceiling light"));
        } finally {
            panel.stop();
        }
    }

    /**
     * Walks the tab strip depth-first, so titles come in view order, left to right. Any other
     * TextView in the strip would be listed too.
     */
    private static List<String> tabs(SmartHomeFunctions rooms) {
        List<String> titles = new ArrayList<>();
        collect(rooms.findViewById(R.id.tabs), titles);
        return titles;
    }

    private static void collect(View view, List<String> titles) {
        if (view instanceof TextView)
            titles.add(((TextView) view).getText().toString());
        // A TextView is never a ViewGroup, so each view is either added or descended into.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), titles);
    }
}
