package com.belneria.spad.spadmobile;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import panel.Panel;

/**
 * The app's start on this machine (README): the launcher Welcome on a phone on Wi-Fi, with the
 * panel stand-in running. It prints what the screen shows and writes a picture of it; with
 * -Dspad.pair=ADDRESS it then pairs with the panel at that address as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void welcomeShowsTheWaysToPair() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            phone.launch(Welcome.class);
            phone.run(500);
            show(phone, "welcome");
            assertTrue(phone.current.findViewById(R.id.buttonManualConfig).isShown());
            String address = System.getProperty("spad.pair");
            if (address != null && !address.isEmpty()) {
                phone.pairManually(address);
                phone.run(1000);
                show(phone, "home");
            }
        } finally {
            panel.stop();
        }
    }

    private static void show(PhoneHost phone, String name) throws Exception {
        File picture = new File("target/screen-" + name + ".png");
        phone.screenshot(picture);
        System.out.println("=== " + phone.current.getClass().getSimpleName() + " (picture: " + picture + ")\n" + phone.screenText());
    }
}
