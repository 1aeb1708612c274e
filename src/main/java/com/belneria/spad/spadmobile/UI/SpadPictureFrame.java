/*
 * Lets the user pick an image and send it to the device, then closes. The activity hosts one
 * fragment that opens a picker dialog, previews the chosen bitmap and reveals a send area. On
 * send, the fragment passes the bitmap to the application singleton, shows a toast, and finishes
 * the activity through the static inst field. Leaving with Back starts Home as the root of a fresh
 * task.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;

public class SpadPictureFrame extends ExtendedActionBarActivity {
    private CustomProgressDialog m_CustomProgressDialog = null;

    /**
     * Set in onCreate to the latest created instance; the fragment's send button uses it to finish
     * the activity.
     */
    public static SpadPictureFrame inst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spad_picture_frame);

        inst = this;

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static class PlaceholderFragment extends Fragment {
        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_imagepicker, container, false);

            // Elite mode swaps the root background drawable before the view is shown.
            if (SPadMobile.isEliteMode)
                rootView.findViewById(R.id.rl_parent).setBackground(getResources().getDrawable(R.drawable.appbg_elite));

            final ImageView imgView = (ImageView) rootView.findViewById(R.id.imageView);
            final Button btnSelectImage = (Button) rootView.findViewById(R.id.buttonSelectImage);
            final Button btnSend = (Button) rootView.findViewById(R.id.buttonSend);

            // A one-element array lets the anonymous listeners share and change the chosen bitmap,
            // since captured locals must be effectively final; it holds null until a pick returns.
            final Bitmap[] resultBitmap = new Bitmap[1];

            btnSelectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickImageDialog.build(new PickSetup()).setOnPickResult(new IPickResult() {
                        @Override
                        public void onPickResult(PickResult r) {
                            resultBitmap[0] = r.getBitmap();

                            imgView.setVisibility(View.VISIBLE);
                            imgView.setImageBitmap(r.getBitmap());
                            // The send area is made visible only from here, after an image has
                            // been picked and previewed.
                            rootView.findViewById(R.id.rl_send).setVisibility(View.VISIBLE);
                        }
                    }).show(ExtendedActionBarActivity.getInstance());
                }
            });

            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends whatever bitmap the last pick stored, then confirms with a toast and
                    // closes this screen.
                    SPadMobile.getInstance().SendPicToSpad(resultBitmap[0]);

                    ExtendedActionBarActivity.getInstance().ShowToast(ExtendedActionBarActivity.getInstance().getResources().getString(R.string.pic_sending_to_spad));
                    inst.finish();
                }
            });

            return rootView;
        }
    }

    @Override
    public void onBackPressed(){
        // The superclass call finishes this activity; NEW_TASK with CLEAR_TASK then clears the
        // task so Home starts as its only activity.
        super.onBackPressed();

        Intent i = new Intent(this, Home.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

}
