/*
 * Opens the rooms screen through an ActivityController so the test steps the lifecycle itself. It
 * picks a photo for the Terrace room through a pick intent and a registered content stream, then
 * checks the stored image and the visible ImageView. A cancelled pick must keep the photo.
 * Deleting it clears the stored image and moves to another screen where the photo view is gone.
 * The panel is stopped in finally.
 */
package com.belneria.spad.spadmobile.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;


import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.UI.SmartHomeFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import panel.Panel;

/**
 * A photo picked from the gallery shows on the room's page and can be removed. The gallery covers
 * the screen while the user picks, as on a phone: the screen is paused and stopped, then gets the
 * result and comes back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomPhotoTest {
    @Test
    public void aRoomPhotoIsPickedAndRemoved() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            phone.pairManually("127.0.0.1");
            phone.openMenuRow(0);
            // The second floor, as the floor list starts the screen, on its second room's tab.
            ActivityController<SmartHomeFunctions> screen = Robolectric.buildActivity(SmartHomeFunctions.class,
                    shadowOf(SPadMobile.getInstance()).getNextStartedActivity().putExtra("floorId", 2)).setup();
            SmartHomeFunctions rooms = screen.get();
            // Rooms helpers search phone.current, so it must point at the controlled screen.
            phone.current = rooms;
            phone.run(2000);
            Rooms.clickTab(phone, "Terrace");

            shadowOf(rooms).clickMenuItem(R.id.action_select_photo);
            ShadowActivity.IntentForResult pick = shadowOf(rooms).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            // Pausing and stopping stands for the gallery covering the screen. The screen must not
            // be finishing, or no result could come back to it.
            screen.pause().stop();
            assertFalse("the rooms screen waits for the photo", rooms.isFinishing());

            Uri photo = Uri.parse("content://media/external/images/media/7");
            byte[] png = png();
            // The resolver serves the PNG bytes for the photo's URI, so the app can open the
            // picked image.
            shadowOf(rooms.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png));
            screen.restart();
            // The result is delivered between restart and resume, the order a returning activity
            // sees, so it is handled before the screen resumes.
            shadowOf(rooms).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
            screen.resume();
            phone.run(500);
            // Room 3 of the app's list holds the photo as its URI string.
            assertEquals(photo.toString(), SPadMobile.getInstance().GetRooms().get(3).getImage());
            ImageView shown = photo(phone, "Floor heating");
            assertTrue(phone.runUntil(() -> shown.getVisibility() == View.VISIBLE && shown.getDrawable() != null, 2000));

            // The gallery opened again and left without a pick keeps the photo.
            shadowOf(rooms).clickMenuItem(R.id.action_select_photo);
            pick = shadowOf(rooms).getNextStartedActivityForResult();
            screen.pause().stop();
            screen.restart();
            // RESULT_CANCELED with null data is what a user leaving the gallery without a pick
            // gives back.
            shadowOf(rooms).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
            screen.resume();
            phone.run(500);
            assertEquals(photo.toString(), SPadMobile.getInstance().GetRooms().get(3).getImage());

            shadowOf(rooms).clickMenuItem(R.id.action_delete_photo);
            screen.pause().stop();
            // Deleting the photo makes the app move to another screen. The wait ends once
            // phone.current changes, and the new screen then gets a second to load.
            assertTrue(phone.runUntil(() -> phone.current != rooms, 5000));
            phone.run(1000);
            assertEquals("", SPadMobile.getInstance().GetRooms().get(3).getImage());
            // screenText is the failure message, so a failed check shows what was on screen.
            assertTrue(phone.screenText(), phone.screenText().contains("Terrace"));
            assertEquals(View.GONE, photo(phone, "Floor heating").getVisibility());
        } finally {
            panel.stop();
        }
    }

    /** The photo on the page of the room that holds this component. */
    private static ImageView photo(PhoneHost phone, String component) {
        // Climbs from the tile through its parents, and stops only at a view that contains
        // imageViewRoom.
        View page = Rooms.tile(phone, component);
        while (page.findViewById(R.id.imageViewRoom) == null)
            page = (View) page.getParent();
        return page.findViewById(R.id.imageViewRoom);
    }

    private static byte[] png() {
        // A 40×30 bitmap filled blue gives real image bytes to decode. PNG is lossless, so the
        // quality argument of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
