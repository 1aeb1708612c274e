/*
 * Shows an in-app toast as a non-cancelable AlertDialog built from the custom_toast layout, with a
 * type icon, header, details, an optional sub-message and a background colour. Each instance holds
 * at most one dialog and one close timer, and a new toast cancels both before building. The dialog
 * closes after the given duration unless that duration is LENGTH_UNLIMITED, or when it is swiped
 * away, and the optional dismiss listener is told in both cases. show() goes through
 * ExtendedActionBarActivity and may start Home with the toast data as extras, while showAllways()
 * displays the toast directly.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belneria.spad.spadmobile.Enum.CustomToastType;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

import java.util.Timer;
import java.util.TimerTask;

public class CustomToast {

    /**
     * Durations are in milliseconds and are passed to Timer.schedule. LENGTH_UNLIMITED (0)
     * schedules no timer, so that toast stays until it is swiped away.
     */
    public final static int LENGTH_SHORT = 2000;
    public final static int LENGTH_MEDIUM = 5000;
    public final static int LENGTH_LONG = 10000;
    public final static int LENGTH_VERYLONG = 20000;
    public final static int LENGTH_UNLIMITED = 0;

    /**
     * State of the toast this instance is currently showing; each showToast call replaces it.
     */
    View ToastView;
    AlertDialog ToastDialog;
    Timer DialogCloser;

    /**
     * Uses a blue background and no sub-message.
     */
    private void showToast(Context context, CustomToastType type, String header, String details, int duration,
                           ICustomToastDismissListener dismissListener) {
        showToast(context, type, header, details, duration, dismissListener, R.color.toastblue, "");
    }

    private void showToast(Context context, CustomToastType type, String header, String details, int duration,
                           final ICustomToastDismissListener dismissListener, final int color, String subMessage) {

        // The old timer must be cancelled because its task reads ToastDialog through this
        // instance; left running, it would close the new toast early.
        if (ToastDialog != null)
            ToastDialog.cancel();
        if (DialogCloser != null)
            DialogCloser.cancel();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.CustomDialog);
        dialogBuilder.setInverseBackgroundForced(true);
        LayoutInflater layoutInflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context must be an Activity, since it is cast to one to find the parent view.
        ToastView = layoutInflater.inflate(R.layout.custom_toast,
                (ViewGroup)((Activity)context).findViewById(R.id.custom_toast_layout));

        FrameLayout layout = (FrameLayout) ToastView.findViewById(R.id.custom_toast_layout);

        int colorId = ContextCompat.getColor(context, color);
        layout.setBackgroundColor(colorId);

        final View gridToast = ToastView.findViewById(R.id.gridToast);
        TextView tvSubMessage = (TextView) ToastView.findViewById(R.id.subMessage);
        // An empty sub-message hides its view entirely.
        if (subMessage.isEmpty()) {
            tvSubMessage.setVisibility(View.GONE);
        } else {
            tvSubMessage.setText(subMessage);
        }

        // Setting a listener, even an empty one, makes the view clickable.
        gridToast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // A swipe can always dismiss the toast. On dismiss, the dialog and any timer are cancelled
        // before the listener is told.
        gridToast.setOnTouchListener(new SwipeDismissTouchListener(gridToast, null,
                new SwipeDismissTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(Object token) {
                        return true;
                    }

                    @Override
                    public void onDismiss(View view, Object token) {
                        CustomToast.this.ToastDialog.cancel();
                        if (DialogCloser != null)
                            DialogCloser.cancel();
                        if (dismissListener != null)
                            dismissListener.customToastDismissed();
                    }
                }));

        dialogBuilder.setView(ToastView);
        // Because the dialog is not cancelable, the back key does not close it; only the timer or
        // a swipe does.
        dialogBuilder.setCancelable(false);

        TextView textViewHeader = (TextView) ToastView.findViewById(R.id.textViewToastMessageHeader);
        TextView textViewDetail = (TextView) ToastView.findViewById(R.id.textViewToastMessageDetail);
        ImageView imageViewIcon = (ImageView) ToastView.findViewById(R.id.imageViewIcon);
        // Any other type keeps the icon the layout was inflated with.
        switch (type) {
            case Alert:
                imageViewIcon.setImageResource(R.drawable.alert);
                break;
            case Warning:
                imageViewIcon.setImageResource(R.drawable.warning);
                break;
            case Info:
                imageViewIcon.setImageResource(R.drawable.information);
                break;
        }

        textViewHeader.setText(header);
        textViewDetail.setText(details);

        ToastDialog = dialogBuilder.create();
        ToastDialog.show();
        // Once the dialog is shown, its window is stretched to full width with content height, and
        // whatever is behind it is dimmed.
        ToastDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ToastDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        Animation transition = AnimationUtils.loadAnimation(context, R.anim.fade_in_main);
        ToastView.startAnimation(transition);

        // For a timed toast, the listener is called first and then the dialog and timer are
        // cancelled. A Timer runs its task on its own background thread.
        if (duration != LENGTH_UNLIMITED) {
            DialogCloser = new Timer();
            DialogCloser.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (dismissListener != null)
                        dismissListener.customToastDismissed();
                    CustomToast.this.ToastDialog.cancel();
                    CustomToast.this.DialogCloser.cancel();
                }
            }, duration);
        }
    }

    public void show(Context context, CustomToastType type, String header, String details, int duration,
                     ICustomToastDismissListener dismissListener) {
        show(context, type, header, details, duration, dismissListener, R.color.toastblue, "");
    }

    /**
     * Acts only when an ExtendedActionBarActivity instance exists; otherwise nothing is shown. It
     * marks that instance as showing. If the instance then reports not showing, it starts Home as
     * a new task with every parameter in extras (type as ordinal, colour as resource id), and the
     * listener is not passed on. Otherwise the toast is shown on the given context.
     */
    public void show(Context context, CustomToastType type, String header, String details, int duration,
                     ICustomToastDismissListener dismissListener, int color, String subMessage) {
        if (ExtendedActionBarActivity.getInstance() != null) {
            ExtendedActionBarActivity.getInstance().setShowing(true);
            if (!ExtendedActionBarActivity.getInstance().isShowing()) {
                Log.e("FAS", "sayiyor");
                Log.e("SPM_PhoneCallActivity", "-if(!ExtendedActionBarActivity.getInstance().isShowing())");
                Intent homeIntent = new Intent(SPadMobile.getInstance(), Home.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                homeIntent.putExtra("ShowCustomToast", true);
                homeIntent.putExtra("ShowCustomToast_CustomToastType", type.ordinal());
                homeIntent.putExtra("ShowCustomToast_HeaderText", header);
                homeIntent.putExtra("ShowCustomToast_DetailText", details);
                homeIntent.putExtra("ShowCustomToast_Duration", duration);
                homeIntent.putExtra("ShowCustomToastColor", color);
                homeIntent.putExtra("ShowCustomToastSubMessage", subMessage);
                SPadMobile.getInstance().startActivity(homeIntent);
            } else {
                Log.e("SPM_PhoneCallActivity", "*if(ExtendedActionBarActivity.getInstance().isShowing())");
                showToast(context, type, header, details, duration, dismissListener, color, subMessage);
            }
        }
    }

    /**
     * Skips the activity check and shows the toast at once, with the default colour and no
     * sub-message.
     */
    public void showAllways(Context context, CustomToastType type, String header, String details, int duration,
                            ICustomToastDismissListener dismissListener) {
        showToast(context, type, header, details, duration, dismissListener);
    }
}
