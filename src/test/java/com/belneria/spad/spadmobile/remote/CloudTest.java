package com.belneria.spad.spadmobile.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belneria.spad.spadmobile.Helpers.P2PConnectionStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Away from home with the local path and the relay down: the app reaches the panel through the cloud. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    private Away away;

    @Before
    public void setUp() throws Exception {
        away = new Away(false, true);
        away.connect(P2PConnectionStatus.CloudHost);
    }

    @After
    public void tearDown() throws Exception {
        away.stop();
    }

    @Test
    public void switchingALightReachesThePanelThroughTheCloud() {
        assertEquals("Ok", Away.switchLightOn(1).getCommand().getValue());
        // switchLightOn sends the value 1 for the component, and a delta of 0 means the panel must
        // hold exactly 1.
        assertEquals(1f, away.panel.getComponentValue(1), 0);
    }

    @Test
    public void sendingAMessageReachesThePanelThroughTheCloud() {
        assertEquals("Ok", Away.sendMessage("Late tonight").getCommand().getValue());
        assertTrue(away.panel.getLastValue("SendNewMessage").contains("Late tonight"));
    }
}
