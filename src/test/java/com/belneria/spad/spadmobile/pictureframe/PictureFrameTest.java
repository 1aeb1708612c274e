/*
 * Opens the picture frame from the menu after pairing, picks the first choice of the image-source
 * dialog, and answers the camera request with a 40 by 30 red bitmap as a camera app would. The
 * send button must then be shown; sending must deliver bytes to the panel that decode to a
 * 40-pixel-wide image, and the frame must be finishing. NATIVE graphics mode backs bitmaps with
 * real native graphics, which encoding and decoding them here relies on.
 */
package com.belneria.spad.spadmobile.pictureframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;


import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.UI.SpadPictureFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import panel.Panel;

/** The picture frame: a photo taken with the camera is shown, then sent to the panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureFrameTest {
    @Test
    public void pickAPhotoAndSendIt() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            phone.pairManually("127.0.0.1");
            phone.openMenuRow(7);
            assertTrue(phone.runUntil(() -> phone.current instanceof SpadPictureFrame, 5000));
            Activity frame = phone.current;

            frame.findViewById(R.id.buttonSelectImage).performClick();
            phone.run(200);
            // Item 0 of the source dialog is expected to start the camera, as the action check
            // below confirms.
            Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            phone.run(200);
            ShadowActivity.IntentForResult camera = Shadows.shadowOf(frame).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.RED);
            // The photo is put in the "data" extra, the thumbnail form of an image-capture result,
            // and is answered against the very intent the frame started.
            Shadows.shadowOf(frame).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
            phone.run(200);
            assertTrue(frame.findViewById(R.id.buttonSend).isShown());

            frame.findViewById(R.id.buttonSend).performClick();
            assertTrue(phone.runUntil(() -> panel.getPictureFrame() != null, 5000));
            Bitmap received = BitmapFactory.decodeByteArray(panel.getPictureFrame(), 0, panel.getPictureFrame().length);
            assertNotNull(received);
            // Only the width is compared: 40 shows the picture kept its width on the way to the
            // panel, while height and colour go unchecked.
            assertEquals(40, received.getWidth());
            assertTrue(frame.isFinishing());
        } finally {
            panel.stop();
        }
    }
}
