/*
 * Runs the app's commands through a relay under Robolectric. Before each test a fresh Away is
 * built and connected over WebSocket, and it is stopped after the test. Two tests send a command
 * through Away's static helpers, then check the command value returned and what the panel
 * recorded. The third test stops the relay and checks the start-up connection check. The static
 * Welcome flag set there is shared process state, so a finally block resets it for later tests.
 */
package com.belneria.spad.spadmobile.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belneria.spad.spadmobile.Helpers.P2PConnectionStatus;
import com.belneria.spad.spadmobile.Managers.ConnectivityManager;
import com.belneria.spad.spadmobile.Welcome;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Away from home, with the local path off and the cloud down: the app reaches the panel through the relay. */
@RunWith(RobolectricTestRunner.class)
public class RelayTest {
    private Away away;

    @Before
    public void setUp() throws Exception {
        away = new Away(true, false);
        // Every test starts with the WebSocket connection already up. A test that needs it gone
        // has to stop the relay itself.
        away.connect(P2PConnectionStatus.WebSocket);
    }

    @After
    public void tearDown() throws Exception {
        away.stop();
    }

    @Test
    public void switchingALightReachesThePanelThroughTheRelay() {
        assertEquals("Ok", Away.switchLightOn(1).getCommand().getValue());
        assertEquals(1f, away.panel.getComponentValue(1), 0);
    }

    @Test
    public void sendingAMessageReachesThePanelThroughTheRelay() {
        assertEquals("Ok", Away.sendMessage("Late tonight").getCommand().getValue());
        assertTrue(away.panel.getLastValue("SendNewMessage").contains("Late tonight"));
    }

    @Test
    public void withTheRelayDownTheStartsCheckReportsNone() throws Exception {
        away.relay.stop();
        away.relay = null;
        // As at the app's start, while the configuration loads: no other check runs meanwhile.
        Welcome.onStartConfigLoading = true;
        try {
            // A one-element array lets the callback lambda store the status, because a lambda can
            // only capture effectively final locals. Its null means nothing has been reported yet,
            // and the wait below ends on that.
            P2PConnectionStatus[] status = {null};
            ConnectivityManager.CheckConnectionsOnStart(reported -> status[0] = reported);
            Away.waitFor(() -> status[0] != null);
            assertEquals(P2PConnectionStatus.None, status[0]);
        } finally {
            Welcome.onStartConfigLoading = false;
        }
    }
}
