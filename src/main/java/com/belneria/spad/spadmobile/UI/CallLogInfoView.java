/*
 * Shows one call log as a dimmed modal dialog with the caller's photo, name and call time. Static
 * fields hold the current dialog and its timer, so each show call first cancels the dialog and
 * timer from the previous call. The dialog closes after a swipe, which also tells the optional
 * listener, or when the timer fires after the given number of milliseconds. With LENGTH_UNLIMITED
 * no timer is started.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belneria.spad.spadmobile.R;

import java.util.Timer;
import java.util.TimerTask;

public class CallLogInfoView{

    /**
     * Durations in milliseconds; LENGTH_UNLIMITED (0) means no automatic close.
     */
    public static final int LENGTH_UNLIMITED = 0;
    public static final int LENGTH_SHORT = 2000;
    public static final int LENGTH_MEDIUM = 5000;
    public static final int LENGTH_LONG = 10000;
    public static final int LENGTH_VERYLONG = 20000;

    private static Timer DialogCloser;
    private static AlertDialog ToastDialog;
    private static View ToastView;

    /**
     * context must be an Activity, because it is cast to look up the parent layout. callLog must
     * have an image, because its bytes are decoded without a null check.
     */
    public static void show(final Context context, com.belneria.spad.spadmobile.Database.CallLog callLog, int duration, ICustomToastDismissListener dismissListener){

        if (ToastDialog != null){
            ToastDialog.cancel();
        }
        if (DialogCloser != null){
            DialogCloser.cancel();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);

        builder.setInverseBackgroundForced(true);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        ToastView = inflater.inflate(R.layout.call_log_detail,
                (ViewGroup) ((Activity)context).findViewById(R.id.custom_toast_layout));

        LinearLayout layout = (LinearLayout) ToastView.findViewById(R.id.custom_toast_layout);
        // The click listener is empty; a click on the card does nothing.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        layout.setOnTouchListener(new SwipeDismissTouchListener(
                layout,
                null,
                new SwipeDismissTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(Object token) {
                        return true;
                    }

                    @Override
                    public void onDismiss(View view, Object token) {
                        // A swipe cancels the dialog and then calls the listener, if one was
                        // given. A timer close or the back key does not call it.
                        ToastDialog.cancel();
                        if (dismissListener != null)
                            dismissListener.customToastDismissed();
                    }
                }));

        builder.setView(ToastView);
        builder.setCancelable(true);

        TextView textViewCallerName = (TextView) ToastView.findViewById(R.id.textViewCallerName);
        TextView textViewCallDate = (TextView) ToastView.findViewById(R.id.textViewCallDate);

        ImageView imageViewCallerPhoto = (ImageView)ToastView.findViewById(R.id.imageViewIcon);

        imageViewCallerPhoto.setImageBitmap(BitmapFactory.decodeByteArray(callLog.getImage(), 0, callLog.getImage().length));

        textViewCallerName.setText(callLog.getCallerName());
        // "HH" is a 24-hour clock, so 15:04:05 is shown as 15:04:05.
        textViewCallDate.setText(DateFormat.format("HH:mm:ss dd-MM-yyyy", callLog.getDate()));

        ToastDialog = builder.create();

        ToastDialog.show();

        WindowManager.LayoutParams lp = ToastDialog.getWindow().getAttributes();
        // Dims what is behind the dialog to 70 percent.
        lp.dimAmount=0.7f;
        ToastDialog.getWindow().setAttributes(lp);
        ToastDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_main);
        ToastView.startAnimation(animation);

        if (duration != LENGTH_UNLIMITED){
            DialogCloser = new Timer();
            // Runs on the Timer's own thread after the delay; for example, LENGTH_MEDIUM closes
            // the dialog after 5 seconds. It then cancels the timer so its thread ends.
            DialogCloser.schedule(new TimerTask() {
                @Override
                public void run() {
                    ToastDialog.cancel();
                    DialogCloser.cancel();
                }
            }, duration);
        }

    }
}
