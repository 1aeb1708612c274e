/*
 * Pairs by QR code without a real camera or scanner. The test declares a camera feature, launches
 * Welcome, taps the QR button and checks that QrScanner was the activity started. It then hands
 * Welcome the result a zxing scan would return, holding the panel's QR text, and expects Home with
 * rooms and an account with the panel's device id and the loopback host.
 */
package com.belneria.spad.spadmobile.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.UI.Home;
import com.belneria.spad.spadmobile.UI.QrScanner;
import com.belneria.spad.spadmobile.Welcome;
import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import panel.Panel;

/**
 * Pairing by the panel's QR code: the QR button opens QrScanner, whose result (the panel's QR text)
 * comes back to Welcome as zxing delivers it; the app then pairs and loads the configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class QrPairingTest {
    @Test
    public void scannedCodePairsWithThePanel() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            // The camera feature is declared before Welcome is launched, so the QR flow runs as on
            // a phone that has a camera.
            Shadows.shadowOf(SPadMobile.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
            Welcome welcome = phone.launch(Welcome.class);
            phone.run(300);
            welcome.findViewById(R.id.buttonQRCode).performClick();
            Intent scan = Shadows.shadowOf(SPadMobile.getInstance()).getNextStartedActivity();
            // getNextStartedActivity takes the intent off Robolectric's record, and the same
            // intent is reused below as the request being answered.
            assertEquals(QrScanner.class.getName(), scan.getComponent().getClassName());
            // The result goes straight to Welcome, so QrScanner never actually runs; RESULT_FORMAT
            // is filled in as zxing fills it for a QR code.
            Shadows.shadowOf(welcome).receiveResult(scan, Activity.RESULT_OK,
                    new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, panel.getQrText()).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
            assertTrue(phone.runUntil(() -> phone.current instanceof Home && !SPadMobile.getInstance().GetRooms().isEmpty(), 30000));
            assertEquals(panel.getDeviceId(), SPadMobile.getCurrentSpadAccount().getDeviceId());
            assertEquals("127.0.0.1", SPadMobile.getCurrentSpadAccount().getHostId());
        } finally {
            panel.stop();
        }
    }
}
