/*
 * Plays the living room's music and radios from a phone paired to a locally started panel, and
 * checks what the panel receives: sent reads the ExtValue of its last RunSmartHomeFunction call.
 * Both tests reach the player through openMediaSelect and press list rows through clickPlay. The
 * first test rewrites home.json between a stop and a start of the panel to show that a refresh
 * reloads the list. The second stops the panel, so only the player's own state decides what next
 * plays.
 */
package com.belneria.spad.spadmobile.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;


import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.Database.Room;
import com.belneria.spad.spadmobile.UI.IComponentUI;
import com.belneria.spad.spadmobile.UI.MediaPlayerComponent;
import com.belneria.spad.spadmobile.UI.MediaSelect;
import com.belneria.spad.spadmobile.UI.SmartHomeFunctions;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import panel.Panel;

/**
 * The media player of the living room: the music list from SetMediaList and the radios from the
 * configuration's IP radio settings; choosing one, play, pause, next and previous reach the panel,
 * and next and previous go on from a radio the panel reports.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    @Test
    public void chooseMusicAndRadioThenPauseNextPrevious() throws Exception {
        // The panel runs on a temporary copy of home.xml and home.json, because this test edits
        // home.json further down and the files under stubs/panel must stay as they are.
        Path data = Files.createTempDirectory("panel");
        for (String name : new String[]{"home.xml", "home.json"})
            Files.copy(new File("stubs/panel", name).toPath(), data.resolve(name));
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start(data.toString());
        try {
            MediaPlayerComponent player = openMediaSelect(phone);
            // Row 1 is the second of the three tracks, so the panel gets Music; followed by its
            // MediaId, m2.
            clickPlay(phone, 1);
            assertTrue(phone.runUntil(() -> "Music;m2".equals(sent(panel)), 5000));

            // Switches the list to the radios from the IP radio settings: two of them, city then
            // jazz.
            phone.current.findViewById(R.id.layoutRadios).performClick();
            phone.run(200);
            assertEquals(2, list(phone).getCount());
            clickPlay(phone, 0);
            assertTrue(phone.runUntil(() -> "Radio;http://127.0.0.1:8000/city".equals(sent(panel)), 5000));

            player.getLayout().findViewById(R.id.btnPlay).performClick();
            assertTrue(phone.runUntil(() -> "Pause".equals(sent(panel)), 5000));
            // Next from city gives jazz, and previous brings city back, whose title the player
            // then shows as City Radio.
            player.getLayout().findViewById(R.id.btnNext).performClick();
            assertTrue(phone.runUntil(() -> "Radio;http://127.0.0.1:8000/jazz".equals(sent(panel)), 5000));
            player.getLayout().findViewById(R.id.btnPrev).performClick();
            assertTrue(phone.runUntil(() -> "Radio;http://127.0.0.1:8000/city".equals(sent(panel)), 5000));
            TextView title = player.getLayout().findViewById(R.id.textViewMediaTitle);
            assertTrue(title.getText().toString(), phone.runUntil(() -> "City Radio".equals(title.getText().toString()), 5000));

            // A track the panel adds is listed after Refresh, the screen having been opened once.
            panel.stop();
            // The replace adds a fourth track, m4, after the entry of m3, so the list reaches four
            // only if the app fetches it again from the restarted panel.
            Path json = data.resolve("home.json");
            Files.write(json, new String(Files.readAllBytes(json), StandardCharsets.UTF_8).replace("\"MediaId\": \"m3\"}",
                    "\"MediaId\": \"m3\"}, {\"Source\": \"Living room player\", \"Title\": \"New\", \"Album\": \"Quiet\", \"MediaId\": \"m4\"}").getBytes(StandardCharsets.UTF_8));
            panel.start();
            phone.current.findViewById(R.id.layoutMusics).performClick();
            Shadows.shadowOf(phone.current).clickMenuItem(R.id.action_refreshScreen);
            assertTrue(phone.runUntil(() -> list(phone).getCount() == 4, 10000));
        } finally {
            panel.stop();
        }
    }

    @Test
    public void nextGoesOnFromTheRadioThePanelReports() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            MediaPlayerComponent player = openMediaSelect(phone);

            // The third track is chosen while the panel is away, so no echo of it comes back.
            panel.stop();
            clickPlay(phone, 2);
            // Tells the player, as the panel would, that the jazz radio plays; jazz is the last of
            // the two radios, so next goes round to city.
            player.SetExtValue("Radio;http://127.0.0.1:8000/jazz");
            player.getLayout().findViewById(R.id.btnNext).performClick();
            TextView title = player.getLayout().findViewById(R.id.textViewMediaTitle);
            assertTrue(title.getText().toString(), phone.runUntil(() -> "City Radio".equals(title.getText().toString()), 5000));
        } finally {
            panel.stop();
        }
    }

    /** Pairs, opens the rooms screen and, by the player's title, the media list of its three tracks. */
    private static MediaPlayerComponent openMediaSelect(PhoneHost phone) {
        phone.pairManually("127.0.0.1");
        phone.openMenuRow(0);
        // player() stays null until a media player component has a layout, so this wait also
        // covers the rooms screen building its rows.
        assertTrue(phone.runUntil(() -> phone.current instanceof SmartHomeFunctions && player() != null, 10000));
        MediaPlayerComponent player = player();
        player.getLayout().findViewById(R.id.layoutTitle).performClick();
        assertTrue(phone.runUntil(() -> phone.current instanceof MediaSelect && list(phone).getCount() == 3, 10000));
        return player;
    }

    /**
     * Returns the first media player with a layout across all rooms, or null when none has one
     * yet.
     */
    private static MediaPlayerComponent player() {
        for (Room room : SPadMobile.getInstance().GetRooms())
            for (IComponentUI component : room.getUIComponents())
                if (component instanceof MediaPlayerComponent && component.getLayout() != null)
                    return (MediaPlayerComponent) component;
        return null;
    }

    private static ListView list(PhoneHost phone) {
        return phone.current.findViewById(R.id.listView);
    }

    private static void clickPlay(PhoneHost phone, int row) {
        ListView list = list(phone);
        // getView with no view to reuse builds a fresh row for that position, so the row need not
        // be laid out on screen.
        list.getAdapter().getView(row, null, list).findViewById(R.id.imageButtonPlay).performClick();
    }

    private static String sent(Panel panel) {
        // Any failure, such as no call yet or a body that is not JSON, gives null, so runUntil
        // keeps waiting instead of failing.
        try {
            return new JSONObject(panel.getLastValue("RunSmartHomeFunction")).optString("ExtValue");
        } catch (Exception e) {
            return null;
        }
    }
}
