/*
 * Base activity that other screens extend to share toasts, timed progress dialogs and
 * connection-status updates. It keeps a static reference to the most recently created instance,
 * which other code reaches through getInstance to run work on the UI thread. The lifecycle
 * callbacks toggle isShowing and register or unregister the activity with ConnectivityManager.
 * Each of the two custom dialogs is paired with a Timer that hides it after the given timeout.
 * Showing a dialog again cancels the earlier timer, so only the latest timeout can close it.
 */
package com.belneria.spad.spadmobile.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belneria.spad.spadmobile.Enum.KnxMode;
import com.belneria.spad.spadmobile.Helpers.IConnectionStatusListener;
import com.belneria.spad.spadmobile.Helpers.P2PConnectionStatus;
import com.belneria.spad.spadmobile.Managers.ConnectivityManager;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("Registered")
public class ExtendedActionBarActivity extends AppCompatActivity implements IConnectionStatusListener {
    /**
     * Shared durations that are public and non-final, so any class can read or change them at run
     * time.
     */
    public static int RegisterClientTimeout = 30000;
    public static int GetConfigurationTimeout = 30000;
    public static int SmartHomeFunctionWait = 250;
    public static int SmartHomeFunctionResponseTimeout = 10000;
    public static int ConnectionTestTimeout = 750;
    public static int GetComponentValueTimeout = 10000;
    public static int CustomDialogDefaultTimeout = 3000;

    private static final String TAG = "SPM_ExtnddActnBrActivty";

    /**
     * Set by every onCreate, so it points at the newest subclass instance, which is not
     * necessarily the one on screen.
     */
    private static ExtendedActionBarActivity instance;
    public Menu menu;

    /**
     * Spinner dialog that is reused across ShowCustomProgressDialog calls and created lazily from
     * the first context passed.
     */
    private CustomProgressDialog m_CustomProgressDialog = null;
    /**
     * Auto-hide timer for the spinner; it is replaced on each show so that only the latest timeout
     * applies.
     */
    private Timer CustomProgressDialogCloser;

    /**
     * True from onResume or onRestart until onPause or onStop clears it.
     */
    private boolean isShowing = false;

    ProgressDialog progressDialog;

    /**
     * Title-and-message dialog; unlike the spinner, it is rebuilt on every
     * showCustomProgressMessageDialog call.
     */
    private ProgressDialog m_CustomProgressMessageDialog = null;
    private Timer CustomProgressMessageDialogCloser;

    private static ImageView imageButtonConnectionStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        instance = this;
        // Since instance was just assigned, this always clears the new activity's own flag until
        // onResume sets it.
        if (getInstance() != null)
            getInstance().setShowing(false);
        // Registration happens here and again in onResume; removal happens in onPause, onStop and
        // onDestroy.
        ConnectivityManager.AddConnectionStatusListener(this);
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;
        ConnectivityManager.AddConnectionStatusListener(this);

        // While ConnectivityManager reports a P2P check in progress, a non-cancelable message
        // dialog stays up for up to 10000 ms or until hideCustomProgressMessageDialog runs.
        if (ConnectivityManager.p2PConnectionCheckingNow) {
            Log.i(TAG, "CheckConnections()->showCustomProgressMessageDialog()");
            getInstance().showCustomProgressMessageDialog("", getInstance().getResources().getString(R.string.please_wait_accessing_to_spad),
                    10000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ConnectivityManager.RemoveConnectionStatusListener(this);
        isShowing = false;
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before super.onDestroy so their windows do not outlive the
        // activity.
        if (m_CustomProgressDialog != null) {
            m_CustomProgressDialog.dismiss();
        }

        if (m_CustomProgressMessageDialog != null) {
            m_CustomProgressMessageDialog.dismiss();
        }
        super.onDestroy();
        ConnectivityManager.RemoveConnectionStatusListener(this);
        isShowing = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        ConnectivityManager.RemoveConnectionStatusListener(this);
        isShowing = false;

        // Dialogs close when the activity leaves the screen, but their closer timers are not
        // cancelled here; a later firing only hides an already dismissed dialog.
        if (m_CustomProgressDialog != null) {
            m_CustomProgressDialog.dismiss();
        }

        if (m_CustomProgressMessageDialog != null) {
            m_CustomProgressMessageDialog.dismiss();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isShowing = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns the activity recorded by the latest onCreate.
     */
    public static ExtendedActionBarActivity getInstance() {
        if (instance == null) {
            instance = new ExtendedActionBarActivity();
        }
        return instance;
    }

    /**
     * Shows a long toast centred on the screen; runOnUiThread lets callers on any thread use it.
     */
    public void ShowToast(final String message) {
        Log.i(TAG, "ShowToast(message: " + message + ")");

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast toast = Toast.makeText(ExtendedActionBarActivity.this, message, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the spinner for timeout milliseconds; in IPKNXController mode it returns without
     * showing anything. The work is started from a new thread and posted onto the UI thread.
     */
    public void ShowCustomProgressDialog(final Context context, final int timeout) {
        Log.i(TAG, "ShowCustomProgressDialog(timeout: " + timeout + ")");

        if (SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController) {
            return;
        }

        Thread progress = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // The order is: close any visible spinner, cancel the old closer,
                            // ensure a dialog exists, schedule a new closer, then show. For
                            // example, timeout 3000 hides the spinner 3 seconds later unless
                            // another call replaces the timer first.
                            if (m_CustomProgressDialog != null)
                                if (m_CustomProgressDialog.isShowing())
                                    HideProgressDialog();

                            if (CustomProgressDialogCloser != null)
                                CustomProgressDialogCloser.cancel();

                            // The dialog keeps the context from its first creation, and later
                            // context arguments are ignored while it exists.
                            if (m_CustomProgressDialog == null)
                                m_CustomProgressDialog = new CustomProgressDialog(context);
                            m_CustomProgressDialog.setCancelable(true);

                            CustomProgressDialogCloser = new Timer();
                            CustomProgressDialogCloser.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // This runs on the Timer's own thread; HideProgressDialog
                                    // posts the dismiss back to the UI thread.
                                    CustomProgressDialogCloser.cancel();
                                    CustomProgressDialogCloser = null;
                                    HideProgressDialog();
                                }
                            }, timeout);

                            if (m_CustomProgressDialog != null) {
                                HideProgressDialog();
                                m_CustomProgressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);

                                if (!m_CustomProgressDialog.isShowing())
                                    m_CustomProgressDialog.show();
                            }
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                            Log.e(TAG, "-" + e.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e(TAG, "-" + ex.toString());
                        }
                    }
                });
            }
        });
        progress.start();
    }


    public void HideProgressDialog() {
        Log.i(TAG, "HideProgressDialog()");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (m_CustomProgressDialog != null) {
                        m_CustomProgressDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows a non-cancelable dialog owned by the given activity and keeps it in progressDialog for
     * hideProgressAccountDelete.
     */
    public void showProgressAccountDelete(String title, String message, Activity activity) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);

        if (!progressDialog.isShowing())
            progressDialog.show();

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Does nothing if no account-delete dialog was ever created.
     */
    public void hideProgressAccountDelete() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }

    /**
     * Timeout goes to Timer.schedule as milliseconds. A negative value makes schedule throw; the
     * catch swallows it after the dialog is built but before it is shown.
     */
    public void showCustomProgressMessageDialog(final String Title, final String Message, final int Timeout) {
        Log.i(TAG, "showCustomProgressMessageDialog(Title: " + Title + ", Message: " + Message + ", Timeout: " + Timeout + ")");
        try {
            // Gives a calling background thread a Looper if it lacks one.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (m_CustomProgressMessageDialog != null)
                        if (m_CustomProgressMessageDialog.isShowing())
                            hideCustomProgressMessageDialog();

                    if (CustomProgressMessageDialogCloser != null)
                        CustomProgressMessageDialogCloser.cancel();

                    // The old dialog is dismissed and dropped so each call gets a fresh dialog
                    // owned by this activity.
                    if (m_CustomProgressMessageDialog != null) {
                        m_CustomProgressMessageDialog.dismiss();
                        m_CustomProgressMessageDialog = null;
                    }

                    m_CustomProgressMessageDialog = new ProgressDialog(ExtendedActionBarActivity.this);
                    m_CustomProgressMessageDialog.setCancelable(false);

                    CustomProgressMessageDialogCloser = new Timer();
                    CustomProgressMessageDialogCloser.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // This runs on the Timer thread; hideCustomProgressMessageDialog posts
                            // the dismiss to the UI thread.
                            CustomProgressMessageDialogCloser.cancel();
                            CustomProgressMessageDialogCloser = null;
                            hideCustomProgressMessageDialog();
                        }
                    }, Timeout);

                    m_CustomProgressMessageDialog.setTitle(Title);
                    m_CustomProgressMessageDialog.setMessage(Message);

                    if (!m_CustomProgressMessageDialog.isShowing())
                        m_CustomProgressMessageDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Dismisses the dialog and cancels any pending closer. The reference is kept, so the next
     * show's isShowing check sees false.
     */
    public void hideCustomProgressMessageDialog() {
        Log.i(TAG, "hideCustomProgressMessageDialog()");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (m_CustomProgressMessageDialog != null) {
                        m_CustomProgressMessageDialog.dismiss();
                    }

                    if (CustomProgressMessageDialogCloser != null)
                        CustomProgressMessageDialogCloser.cancel();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Forces the options menu to be rebuilt on the UI thread so subclass menu code can reflect the
     * new connection state. It calls both the framework and the support invalidation.
     */
    private void SetConnectionStatusIcon() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ExtendedActionBarActivity.this.invalidateOptionsMenu();
                ExtendedActionBarActivity.this.supportInvalidateOptionsMenu();
            }
        });
    }

    /**
     * Called by ConnectivityManager while this activity is registered; the menu refresh is posted
     * to the UI thread, so it works from any calling thread.
     */
    @Override
    public void ConnectionChanged(P2PConnectionStatus connectionStatus) {
        Log.i(TAG, "ConnectionChanged() P2PConnectionStatus: " + connectionStatus.toString());
        SetConnectionStatusIcon();
    }
}
