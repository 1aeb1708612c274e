package com.belneria.spad.spadmobile.accounts;

import static org.junit.Assert.assertTrue;

import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cloud.Cloud;
import panel.Panel;

/** The panel removes this phone: the phone's answer reaches the panel through the cloud, its account is gone and the phone is back at Welcome. */
@RunWith(RobolectricTestRunner.class)
public class PanelRemovesPhoneTest {
    @Test
    public void panelRemovesThisPhone() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        Cloud cloud = Cloud.start(java.net.URI.create(System.getProperty("spad.cloud.uri")).getPort(), panel);
        try {
            phone.pairManually("127.0.0.1");
            panel.removeThisSpad();
            assertTrue(phone.runUntil(() -> SPadMobile.getInstance().getSpadAccounts().isEmpty() && phone.current instanceof Welcome, 15000));
            assertTrue(SPadMobile.getInstance().getPrefSpadAccounts().isEmpty());
            assertTrue(phone.runUntil(() -> panel.getLastValue("RemoveThisSpadMobile") != null, 10000));
        } finally {
            cloud.stop();
            panel.stop();
        }
    }
}
