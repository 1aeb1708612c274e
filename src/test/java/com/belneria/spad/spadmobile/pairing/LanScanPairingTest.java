package com.belneria.spad.spadmobile.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.UI.Configuration;
import com.belneria.spad.spadmobile.UI.Home;
import com.belneria.spad.spadmobile.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import panel.Panel;

/**
 * Pairing by the LAN scan, on the Wi-Fi that build/wlan.sh gives the phone (.ci/run runs the tests
 * there): the scan of wlan0's network lists the panel stand-in's address, and a tap on it pairs.
 */
@RunWith(RobolectricTestRunner.class)
public class LanScanPairingTest {
    @Test
    public void theScanListsThePanelAndATapOnItPairs() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            phone.launch(Welcome.class);
            phone.run(300);
            phone.current.findViewById(R.id.buttonAutoConfig).performClick();
            assertTrue(phone.runUntil(() -> phone.current instanceof Configuration, 5000));
            ListView hosts = phone.current.findViewById(R.id.lst_localIps);
            assertTrue(phone.runUntil(() -> hosts.getAdapter() != null, 30000));
            assertEquals(1, hosts.getAdapter().getCount());
            String address = (String) hosts.getAdapter().getItem(0);

            Shadows.shadowOf(hosts).performItemClick(0);
            assertTrue(phone.runUntil(() -> phone.current instanceof Home && !SPadMobile.getInstance().GetRooms().isEmpty(), 30000));
            assertEquals(address, SPadMobile.getCurrentSpadAccount().getHostId());
            // The device id may arrive after Home already shows rooms, so it is polled for rather
            // than asserted at once.
            assertTrue(phone.runUntil(() -> panel.getDeviceId().equals(SPadMobile.getCurrentSpadAccount().getDeviceId()), 5000));
        } finally {
            panel.stop();
        }
    }
}
