/*
 * Shows the screen for one SIP call held by the Linphone core, with optional video from an IP
 * camera. onResume registers the activity as a call-state listener, reads the first call's state
 * to choose between incoming and outgoing layouts, and wires the answer, ignore or hang-up,
 * open-door and speaker buttons. Two Timers share the activity's lifetime: a one-shot 20-second
 * closer and a one-second poller that calls Close() once the core no longer reports a live call.
 * Close, hangUp, onPause and onDestroy cancel both timers. Static helpers read up to eight
 * intercom and fast-call preference slots and fill the static id-to-name maps used to label the
 * caller.
 */
package com.belneria.spad.spadmobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belneria.spad.spadmobile.UI.ExtendedActionBarActivity;
import com.belneria.spad.spadmobile.UI.Home;
import com.belneria.spad.spadmobile.UI.VideoViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCall.State;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.Reason;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;

/**
 * Only call-state changes are acted on; the encryption callback is implemented empty.
 */
public class PhoneCallActivity extends Activity implements LinphoneSimpleListener.LinphoneOnCallStateChangedListener, LinphoneSimpleListener.LinphoneOnCallEncryptionChangedListener {

    private static final String TAG = "SPM_PhoneCallActivity";
    private static final int VideoSizeChanged = -1;
    /**
     * Maps a numeric SIP id to the intercom name shown as caller; only getSipIntercomContactsMap
     * fills it, and nothing here removes entries, so they outlive any single activity.
     */
    public static HashMap<Integer, String> MapsipIntercom = new HashMap<>();
    /**
     * Same as MapsipIntercom but for fast-call contacts; only getFastCallContactsMap fills it.
     */
    public static Map<Integer, String> MapfakeCall = new HashMap<>();
    /**
     * Matches one decimal octet: the first branch covers 0 to 199, leading zeros included such as
     * "007"; the second covers 200 to 249; the third covers 250 to 255. "256" fails all three
     * branches.
     */
    private static final String zeroTo255 = "([01]?[0-9]{1,2}|2[0-4][0-9]|25[0-5])";
    private static final String IP_REGEXP =
            zeroTo255 + "\\." + zeroTo255 + "\\." + zeroTo255 + "\\." + zeroTo255;
    Timer DialogCloser;
    boolean DownloadStreamStarted = false;
    private SurfaceView mVideoView;
    private SurfaceView mCaptureView;
    private AndroidVideoWindowImpl androidVideoWindowImpl;
    private VideoViewer videoViewer;
    private SurfaceView videoSurfaceIpCamera;
    PhoneCallActivity activityBase;
    Timer CallStateDisplayTimer;
    TextView textViewCallStatus;
    Context context;
    SharedPreferences sharedPrefs;
    boolean isSpeakerMode = true;
    int IntercomId;
    private RelativeLayout layoutSipVideo;
    private RelativeLayout layoutIpCamVideo;

    public static boolean IPPatternMatches(String ip) {
        Pattern pattern = Pattern.compile(IP_REGEXP);
        Matcher ipMatcher = pattern.matcher(ip);
        return ipMatcher.matches();
    }

    /**
     * Returns true if the given number is one of the configured SIP intercoms.
     */
    public static boolean isIncludedIntercomCallList(String number) {
        // The key is built from the argument as a slot index, so "3" is true when slot 3 has a
        // non-empty id. Building the map also fills MapsipIntercom, and a non-numeric stored id
        // makes parseInt throw, which lands in the catch below and returns false.
        Log.e(TAG, "isIncludedIntercomCallList(" + number + ")");
        try {
            if (!getSipIntercomContactsMap().isEmpty() && getSipIntercomContactsMap().containsKey("prefSipIntercom" + number + "Id")) {
                Log.e(TAG, " WELL INTERCOM");
                return true;
            }
            return false;
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.e(TAG, "Error -  isIncludedFastCallList : " + e1.getMessage());
            return false;
        }
    }

    /**
     * Returns true if the given number is one of the configured fast call contacts.
     */
    public static boolean isIncludedFastCallList(String number) {
        // Like the intercom check, this tests a slot key such as "prefFastCall2_SipId"; the map is
        // rebuilt for each of the two lookups.
        Log.e(TAG, "isIncludedFastCallList(" + number + ")");
        try {
            if (!getFastCallContactsMap().isEmpty() && getFastCallContactsMap().containsKey("prefFastCall" + number + "_SipId")) {
                Log.e(TAG, " WELL FAST CALL");
                return true;
            }
            return false;
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.e(TAG, "Error -  isIncludedFastCallList : " + e1.getMessage());
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_call);
        activityBase = this;
        context = this.getApplicationContext();

        // A dim amount of 0 together with FLAG_DIM_BEHIND leaves the window behind undimmed. The
        // other flags let the call screen show over the keyguard and keep the display on.
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.dimAmount = 0.0f;
        getWindow().setAttributes(wl);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        Welcome.checkPermissionsMicrophone(PhoneCallActivity.this);

        Log.e(TAG, "Sipregister : " + SPadMobile.registeredToSIP);
    }

    /**
     * The IP camera surface is passed both as the surface and as the view argument, then made
     * visible.
     */
    public void initVideoViewer(List<String> videoPathList) {
        videoViewer = new VideoViewer(videoSurfaceIpCamera, this, videoSurfaceIpCamera, videoPathList);
        videoViewer.createPlayer();
        videoSurfaceIpCamera.setVisibility(View.VISIBLE);
    }

    /**
     * Releases any running player and blocks the calling thread, the UI thread when reached from
     * onResume, for 500 ms before playing index 0, which is the single path that showVideoView
     * adds.
     */
    private void ShowSelectedCamera() {
        if (videoViewer != null) {
            videoSurfaceIpCamera.setVisibility(View.VISIBLE);
            videoViewer.releasePlayer();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            videoViewer.playThis(0);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onResume() {
        super.onResume();

        SPadMobile.upCatcher.getString("prefSipIntercom" + IntercomId + "Id", "1111");

        // A missing extra yields 0, so later preference keys become "prefSipIntercom0...", and
        // with an empty camera address no IP camera is shown.
        IntercomId = getIntent().getIntExtra("IntercomId", 0);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext().getApplicationContext());

        // The listener is removed only in onDestroy, so call-state callbacks keep arriving while
        // the activity is paused.
        LinphoneManager.addListener(this);

        // Cancels timers left from an earlier resume before new ones are scheduled at the end of
        // this method.
        stopDialogCloser();
        StopCallStatusDisplayTimer();

        DownloadStreamStarted = false;

        mVideoView = (SurfaceView) findViewById(R.id.videoSurface);
        mCaptureView = (SurfaceView) findViewById(R.id.videoCaptureSurface);
        videoSurfaceIpCamera = (SurfaceView) findViewById(R.id.videoSurfaceIpCamera);

        layoutSipVideo = findViewById(R.id.sipVideoView);
        layoutIpCamVideo = findViewById(R.id.ipCameraView);

        fixZOrder(mVideoView, mCaptureView);

        // The first call's state picks the layout: incoming or early media shows the answer panel,
        // while an outgoing call hides it and relabels the ignore button as cancel.
        if (LinphoneManager.getLc().getCalls().length > 0)
        {
            LinphoneCall call = LinphoneManager.getLc().getCalls()[0];

            if ((call.getState() == State.IncomingReceived) || (call.getState() == State.CallIncomingEarlyMedia))
            {
                ((RelativeLayout) findViewById(R.id.layoutAnswer)).setVisibility(View.VISIBLE);
            }
            else
            if ((call.getState() == State.OutgoingRinging) || (call.getState() == State.OutgoingInit))
            {
                ((RelativeLayout) findViewById(R.id.layoutAnswer)).setVisibility(View.GONE);
                ((Button) findViewById(R.id.buttonIgnore)).setText(context.getString(R.string.cancel));
            }
        }

        if (androidVideoWindowImpl != null)
            androidVideoWindowImpl.release();


        // The window listener hands the core the rendering and preview surfaces as they become
        // ready and detaches them when they are destroyed.
        androidVideoWindowImpl = new AndroidVideoWindowImpl(mVideoView, mCaptureView);
        androidVideoWindowImpl.setListener(new AndroidVideoWindowImpl.VideoWindowListener() {
            @Override
            public void onVideoRenderingSurfaceReady(final AndroidVideoWindowImpl vw, SurfaceView sv) {
                LinphoneManager.getLc().setVideoWindow(vw);
                mVideoView = sv;
            }

            @Override
            public void onVideoRenderingSurfaceDestroyed(final AndroidVideoWindowImpl vw) {
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc != null) {
                    lc.setVideoWindow(null);
                }
            }

            @Override
            public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView sv) {
                mCaptureView = sv;
                LinphoneManager.getLc().setPreviewWindow(mCaptureView);
            }

            @Override
            public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                LinphoneManager.getLc().setPreviewWindow(null);
            }
        });

        try {
            if (androidVideoWindowImpl != null)
                androidVideoWindowImpl.release();

            androidVideoWindowImpl.init();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Consumes every touch on the remote video surface, so nothing beneath it receives
        // touches.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The layout's videoSurface must be a GLSurfaceView, otherwise this cast throws
        // ClassCastException.
        if (mVideoView != null)
        ((GLSurfaceView) mVideoView).onResume();

        if (androidVideoWindowImpl != null) {
            synchronized (androidVideoWindowImpl) {
                LinphoneManager.getLc().setVideoWindow(androidVideoWindowImpl);
            }
        }

        // Asks the core both to start calls with video and to accept incoming video.
        LinphoneManager.getLc().setVideoPolicy(true, true);

        if (LinphoneManager.getLc().getCalls().length > 0)
        {
            TextView textViewCaller = (TextView) findViewById(R.id.textViewCaller);
            LinphoneCall call = LinphoneManager.getLc().getCalls()[0];
            // A remote user name that is not numeric leaves sipId null, so neither map below names
            // it. Note that the name maps below are only filled once one of the get...ContactsMap
            // methods has run.
            Integer sipId = null;
            try {
                // The remote user name is parsed as the numeric SIP id used as key in the two name
                // maps.
                sipId = Integer.parseInt(call.getRemoteAddress().getUserName());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            String sipUserNameVisibleName = "";

            // Intercom names win over fast-call names when one id appears in both maps.
            if (MapsipIntercom.containsKey(sipId))
                sipUserNameVisibleName = MapsipIntercom.get(sipId);

            else if (MapfakeCall.containsKey(sipId))
                sipUserNameVisibleName = MapfakeCall.get(sipId);


            // A remote display name leads to the mapped name, which stays "" when neither map
            // holds the id; with no display name, user "1002" is shown as "b1002".
            if (call.getRemoteAddress().getDisplayName() != null)
                textViewCaller.setText(sipUserNameVisibleName);

            else
                textViewCaller.setText("b" + call.getRemoteAddress().getUserName());
        }
        ((Button) findViewById(R.id.buttonAnswer)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LinphoneManager.getLc().muteMic(false);
                answer();
            }
        });
        ((Button) findViewById(R.id.buttonIgnore)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            ignoreOrHangUp();
            }
        });


        // Stays hidden until callStart shows it once the call is connected.
        findViewById(R.id.relativeLayoutSpeakerButton).setVisibility(View.GONE);


        ((Button) findViewById(R.id.buttonOpenDoor)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The mic is muted so the answered call carries no local audio. The DTMF branch of
                // openDoor sends tones only while the core reports being in a call, and hangUp
                // then ends the call and finishes the activity.
                LinphoneManager.getLc().muteMic(true);
                answer();
                openDoor();
                hangUp();
            }
        });


        ((ImageView) findViewById(R.id.imageViewSpeaker)).setBackgroundResource(android.R.drawable.ic_lock_silent_mode_off);
        ((Button) findViewById(R.id.buttonSpeaker)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The icon set just above matches the initial isSpeakerMode value of true.
                ToggleSpeakerMode();
            }

        });

        showVideoView();

        // Ringing starts whenever any call exists, outgoing ones included; stopRinging is called
        // only from ignoreCall.
        if (LinphoneManager.getLc().getCalls().length > 0) {
            LinphoneManager.getInstance().startRinging();
        }

        textViewCallStatus = (TextView) findViewById(R.id.textViewCallStatus);
        textViewCallStatus.setText("");


        // Closes the screen, or hangs up a call still not answered, after 20 seconds
        DialogCloser = new Timer();
        // Runs on the Timer thread after 20 seconds and cancels itself first. With no manager,
        // core or current call it finishes. A call still incoming or updating is hung up, and any
        // other state, such as StreamsRunning, leaves the call as is. answer and callStart cancel
        // this timer before it fires.
        DialogCloser.schedule(new TimerTask() {
            @Override
            public void run() {

                stopDialogCloser();
                if (LinphoneManager.getInstance() == null) {
                    CloseVideoConnection();
                    finish();
                    return;
                } else if (LinphoneManager.getLc() == null) {
                    CloseVideoConnection();
                    finish();
                    return;
                } else if (LinphoneManager.getLc().getCurrentCall() == null) {
                    CloseVideoConnection();
                    finish();
                    return;
                } else if ((LinphoneManager.getLc().getCurrentCall().getState() == LinphoneCall.State.CallIncomingEarlyMedia) || (LinphoneManager.getLc().getCurrentCall().getState() == LinphoneCall.State.IncomingReceived) || (LinphoneManager.getLc().getCurrentCall().getState() == LinphoneCall.State.CallUpdating)) {
                    hangUp();
                    return;
                }
            }
        }, 20000);

        StartCallStatusDisplayTimer();

    }

    /**
     * Flips the flag and the audio route together: leaving speaker mode routes audio to the
     * receiver and shows the silent icon, and entering it does the reverse.
     */
    private void ToggleSpeakerMode() {
        ImageView img = (ImageView) findViewById(R.id.imageViewSpeaker);
        if (isSpeakerMode) {
            isSpeakerMode = !isSpeakerMode;
            LinphoneManager.getLc().enableSpeaker(false);
            LinphoneManager.getInstance().routeAudioToReceiver();
            img.setBackgroundResource(android.R.drawable.ic_lock_silent_mode);
        } else {

            isSpeakerMode = !isSpeakerMode;
            LinphoneManager.getLc().enableSpeaker(true);
            LinphoneManager.getInstance().routeAudioToSpeaker();
            img.setBackgroundResource(android.R.drawable.ic_lock_silent_mode_off);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        // Releases the video window and stops both timers and the camera player, so resuming
        // rebuilds all of them.
        if (androidVideoWindowImpl != null) {
            androidVideoWindowImpl.release();
            androidVideoWindowImpl = null;
        }


        StopCallStatusDisplayTimer();
        stopDialogCloser();
        CloseVideoConnection();

        super.onPause();
    }

    /**
     * Cancel, purge and null together make repeated calls harmless, including the call from inside
     * the closer's own task.
     */
    public void stopDialogCloser() {
        if (DialogCloser != null) {
            DialogCloser.cancel();
            DialogCloser.purge();
            DialogCloser = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Same teardown as onPause, plus removal of the Linphone listener added in onResume.
        if (androidVideoWindowImpl != null) {
            androidVideoWindowImpl.release();
            androidVideoWindowImpl = null;
        }
        StopCallStatusDisplayTimer();
        stopDialogCloser();

        CloseVideoConnection();
        LinphoneManager.removeListener(this);

        super.onDestroy();
    }

    /**
     * Can be called from the status Timer thread. It hangs up only if the core still reports a
     * current call; otherwise it closes the screen.
     */
    public void Close() {
        // Stops both timers first, so a poller tick that calls Close cannot schedule further Close
        // calls. Exceptions from the core are only printed.
        StopCallStatusDisplayTimer();
        stopDialogCloser();
        if (androidVideoWindowImpl != null) {
            androidVideoWindowImpl.release();
            androidVideoWindowImpl = null;
        }

        CloseVideoConnection();

        try {
            if (LinphoneManager.getLc().getCurrentCall() != null) {
                hangUp();
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * videoViewer is not cleared, so each later call releases the same player again.
     */
    public void CloseVideoConnection() {
        if (videoViewer != null)
            videoViewer.releasePlayer();


    }

    /**
     * Cancel, purge and null let the poller's task notice the stop through its null check.
     */
    private void StopCallStatusDisplayTimer() {
        if (CallStateDisplayTimer != null) {
            CallStateDisplayTimer.cancel();
            CallStateDisplayTimer.purge();
            CallStateDisplayTimer = null;
        }
    }

    // Polls the call state every second and closes the screen once the call is gone
    private void StartCallStatusDisplayTimer() {
        // First tick runs one second after scheduling, then once per second on the Timer thread,
        // until a stop call clears the field.
        CallStateDisplayTimer = new Timer();
        CallStateDisplayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // cancel() does not interrupt a tick already in progress; this check makes later
                // ticks return at once.
                if (CallStateDisplayTimer == null) {
                    return;
                }
                try {

                    // Missing manager, core or current call all mean the call is gone, so the
                    // screen is closed.
                    if (LinphoneManager.getInstance() == null) {
                        Close();

                        return;
                    }

                    if (LinphoneManager.getLc() == null) {
                        Close();
                        return;
                    }

                    if (LinphoneManager.getLc().getCurrentCall() == null) {
                        Close();
                        return;
                    }


                    // No return follows this Close; the state checks below still run against the
                    // current call already found non-null.
                    if (LinphoneManager.getLc().getCalls().length == 0) {
                        Close();

                    }


                    Log.i("SPM_PhoneCallActivity", "StartCallStatusDisplayTimer() " + LinphoneManager.getLc().getCurrentCall().getState().toString());
                    // A call still being set up, ringing, in early media, connected or updating
                    // keeps the screen open. Any other state the core reports makes the next
                    // one-second tick call Close(), which hangs up the current call.
                    if (LinphoneManager.getLc().getCurrentCall().getState() == State.StreamsRunning || LinphoneManager.getLc().getCurrentCall().getState() == LinphoneCall.State.IncomingReceived || LinphoneManager.getLc().getCurrentCall().getState() == LinphoneCall.State.CallUpdating || LinphoneManager.getLc().getCurrentCall().getState() == LinphoneCall.State.CallEarlyUpdating
                            || LinphoneManager.getLc().getCurrentCall().getState() == State.OutgoingInit || LinphoneManager.getLc().getCurrentCall().getState() == State.OutgoingRinging || LinphoneManager.getLc().getCurrentCall().getState() == State.CallIncomingEarlyMedia || LinphoneManager.getLc().getCurrentCall().getState() == State.Connected) {
                        return;
                    }
                    Log.i("SPM_PhoneCallActivity", "StartCallStatusDisplayTimer()->Close()");
                    Close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000, 1000);
    }

    /**
     * Keeps the local preview surface on top of the remote video so the capture overlays it.
     */
    private void fixZOrder(SurfaceView video, SurfaceView preview) {
        video.setZOrderOnTop(false);
        preview.setZOrderOnTop(true);
        preview.setZOrderMediaOverlay(true);
    }

    /**
     * Runs when the call connects. It stops both timers, and with no current call it returns with
     * neither restarted; otherwise it unmutes, shows the speaker button and restarts the poller.
     */
    private void callStart() {

        StopCallStatusDisplayTimer();
        stopDialogCloser();
        if (LinphoneManager.getLc().getCurrentCall() == null) {
            return;
        }
        LinphoneManager.getLc().muteMic(false);
        LinphoneManager.getLc().enableSpeaker(false);
        findViewById(R.id.relativeLayoutSpeakerButton).setVisibility(View.VISIBLE);
        // The layout change is posted to the UI thread of the ExtendedActionBarActivity instance,
        // because this method can be reached from call-state callbacks.
        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((RelativeLayout) findViewById(R.id.layoutAnswer)).setVisibility(View.GONE);
                ((Button) findViewById(R.id.buttonIgnore)).setText(context.getString(R.string.Close));
            }
        });

        StartCallStatusDisplayTimer();
    }

    /**
     * Accepts the current call with video enabled, then sets playback gain to 4.0 and routes audio
     * to the speaker. The Connected or StreamsRunning callback that follows switches the speaker
     * off again through onCallStateChanged.
     */
    private void answer() {
        StopCallStatusDisplayTimer();
        stopDialogCloser();
        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
        if (call == null) {
            return;
        }

        LinphoneCallParams params = LinphoneManager.getLc().createCallParams(null);
        params.setVideoEnabled(true);

        try {
            LinphoneManager.getLc().acceptCallWithParams(call, params);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }

        LinphoneManager.getLc().setPlaybackGain(4.0f);
        LinphoneManager.getLc().enableSpeaker(true);
        LinphoneManager.getInstance().routeAudioToSpeaker();
        LinphoneManager.getLc().muteMic(false);
        ((RelativeLayout) findViewById(R.id.layoutAnswer)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.buttonIgnore)).setText(context.getString(R.string.Close));


        StartCallStatusDisplayTimer();
    }

    // Opens the door by URL request, by GPIO output ("#..."), or by sending the intercom id as DTMF
    public void openDoor() {
        Log.e(TAG, "KAPI ACILMA DUGMESINE BASILDI : " + IntercomId);

        // An empty command returns at once; the default "0000" matches neither the http nor the
        // "#" branch, so it falls through to the DTMF branch.
        String openDoorCommand = sharedPrefs.getString("prefSipIntercom" + String.valueOf(IntercomId) + "OpenDoorCommand", "0000");

        // The tones sent below come from the intercom's stored SIP id, not from the open-door
        // command.
        String dtmfSequence = SPadMobile.upCatcher.getString("prefSipIntercom" + IntercomId + "Id", "1111");

        Log.e(TAG, openDoorCommand + "--" + dtmfSequence);

        if (openDoorCommand.isEmpty())
            return;
        if ((openDoorCommand.startsWith("http"))) {
            Log.e(TAG, "  if (openDoorCommand.startsWith(\"http\")) {");

            // The thread only enqueues a Volley GET request; the response and error listeners just
            // log the outcome.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SPadMobile.requestQueue.add(new StringRequest(openDoorCommand, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i("kapiacma", "url: " + openDoorCommand + " BAŞARILI!");
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.i("kapiacma", "url: " + openDoorCommand + " BAŞARISIZ!");
                        }
                    }));
                }
            }).start();
        } else if (openDoorCommand.startsWith("#")) {
            Log.e(TAG, "OUTPUT GELDI " + openDoorCommand);
            // For "#3" the name is read from "prefGPIO_3_Name", with the door1 string as fallback.
            String sName = SPadMobile.upCatcher.getString("prefGPIO_" + openDoorCommand.substring(1, openDoorCommand.length()) + "_Name", getString(R.string.door1));
            Home.DoorObject ScannedDoor = new Home.DoorObject();
            ScannedDoor.name = sName;
            ScannedDoor.openDoorcCommand = openDoorCommand;
            ScannedDoor.number = 0;

            SPadMobile.getInstance().OpenDoor(ScannedDoor);

        }
        else if (LinphoneManager.getLc().isIncall()) {
                Log.e(TAG, "if (LinphoneManager.getLc().isIncall()) {" + dtmfSequence);
                String terminatedSequence = dtmfSequence + "#";
                Log.e(TAG, "-" + terminatedSequence);
                if (terminatedSequence.endsWith("#")) {
                    Log.e(TAG, "##" + terminatedSequence);
                    // Only the stored sequence is sent, one tone per character with 100 ms between
                    // them, so "1234" takes about 400 ms. The appended "#" is never sent. The
                    // sleep blocks the calling thread, which is the UI thread when the open-door
                    // button triggers it.
                    for (int i = 0; i < dtmfSequence.length(); i++) {
                        LinphoneManager.getLc().sendDtmf(dtmfSequence.charAt(i));
                        SystemClock.sleep(100);
                    }

                }

        }

    }

    /**
     * Scans slots 1 to 8 and skips any with an empty id. A non-numeric id makes parseInt throw,
     * which ends the loop and reaches the caller. As a side effect, each valid entry is written
     * into MapsipIntercom, replacing any earlier name for the same id. The returned map is keyed
     * by preference key, e.g. "prefSipIntercom2Id".
     */
    public static HashMap<String, FakeCallModel> getSipIntercomContactsMap() {
        HashMap<String, FakeCallModel> SipIntercomListMap = new HashMap<>();
        String prefSipIntercom_SipId;

        for (int i = 1; i < 9; i++) {
            String prefSipIntercom_Name = SPadMobile.upCatcher.getString("prefSipIntercom" + i + "Name", "");
            prefSipIntercom_SipId = SPadMobile.upCatcher.getString("prefSipIntercom" + i + "Id", "");

            if (prefSipIntercom_SipId.isEmpty())
                continue;

            Log.e(TAG, "INTRCM : " + prefSipIntercom_Name + "-" + prefSipIntercom_SipId);

            String strInd = "prefSipIntercom" + i + "Id";
            FakeCallModel fakeCallModel = new FakeCallModel();
            fakeCallModel.setName(prefSipIntercom_Name);
            fakeCallModel.setNumber(Integer.parseInt(prefSipIntercom_SipId));
            fakeCallModel.setIntercomName(strInd);
            MapsipIntercom.put(Integer.parseInt(prefSipIntercom_SipId), prefSipIntercom_Name);
            SipIntercomListMap.put(strInd, fakeCallModel);
        }
        return SipIntercomListMap;
    }

    public static HashMap<String, FakeCallModel> getFastCallContactsMap() {
        HashMap<String, FakeCallModel> fastCallListMap = new HashMap<>();
        String prefFastCall_SipId;

        for (int i = 1; i < 9; i++) {
            String prefName = SPadMobile.upCatcher.getString("prefFastCall" + i + "_Name", "");
            prefFastCall_SipId = SPadMobile.upCatcher.getString("prefFastCall" + i + "_SipId", "");

            if (prefFastCall_SipId.isEmpty())
                continue;

            if (IPPatternMatches(prefFastCall_SipId))
                continue;

            Log.e(TAG, "FAST : " + prefName + "-" + prefFastCall_SipId);

            String strInd = "prefFastCall" + i + "_SipId";
            FakeCallModel fakeCallModel = new FakeCallModel();
            fakeCallModel.setName(prefName);
            fakeCallModel.setNumber(Integer.parseInt(prefFastCall_SipId));
            fakeCallModel.setIntercomName(strInd);
            MapfakeCall.put(Integer.parseInt(prefFastCall_SipId), prefName);
            fastCallListMap.put(strInd, fakeCallModel);
        }
        return fastCallListMap;
    }

    /**
     * Stops ringing, mutes and finishes; no decline or terminate request is sent to the core here.
     */
    private void ignoreCall()
    {
        LinphoneManager.getInstance().stopRinging();
        CloseVideoConnection();
        LinphoneManager.getLc().muteMic(true);
        LinphoneManager.stopProximitySensorForActivity(this);
        finish();
    }

    /**
     * Before the call is answered this only dismisses the screen; after that it hangs up.
     */
    private void ignoreOrHangUp() {
        LinphoneManager.getLc().muteMic(true);
        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
        if (call != null && (call.getState() == State.IncomingReceived || call.getState() == State.CallIncomingEarlyMedia)) {
            ignoreCall();
        } else {
            hangUp();
        }
    }

    /**
     * Declines and then terminates the current call; with no current call it ends a conference or
     * all calls. finish() only marks the activity to close, so the cleanup below still runs.
     */
    private void hangUp() {

        StopCallStatusDisplayTimer();
        stopDialogCloser();

        LinphoneCore lc = LinphoneManager.getLc();
        LinphoneCall currentCall = lc.getCurrentCall();

        if (currentCall != null) {
            lc.declineCall(currentCall, Reason.Declined);
            lc.terminateCall(currentCall);
        } else if (lc.isInConference()) {
            lc.terminateConference();
        } else {
            lc.terminateAllCalls();
        }
        finish();

        StopCallStatusDisplayTimer();

        // Posted to the UI thread because hangUp is also called from the Timer threads.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinphoneManager.stopProximitySensorForActivity(PhoneCallActivity.this);

            }
        });

        CloseVideoConnection();
    }

    /**
     * Posts through the ExtendedActionBarActivity instance because callbacks can arrive off the UI
     * thread.
     */
    private void SetCallStateText(final String text) {
        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textViewCallStatus.setText(text);
            }
        });
    }

    @Override
    public void onCallStateChanged(LinphoneCall call, final State state, String message) {

        // With no calls left in the core, the screen closes before any state is handled.
        if (LinphoneManager.getLc().getCallsNb() == 0) {
            CloseVideoConnection();
            finish();
            return;
        }

        if (state == State.OutgoingInit) {
            SetCallStateText(activityBase.getString(R.string.connecting));
        } else
        if (state == State.OutgoingRinging) {
            SetCallStateText(activityBase.getString(R.string.answer_waiting));
        } else
        if (state == State.CallEnd) {
            // A call end both shows the end text and runs Close, which stops the timers.
            SetCallStateText(activityBase.getString(R.string.call_end));
            Close();
        } else
        if (state == State.IncomingReceived) {
            // Incoming calls start on the receiver; answer later switches to the speaker.
            LinphoneManager.getLc().enableSpeaker(false);
            LinphoneManager.getInstance().routeAudioToReceiver();
        }
        else
        if ((state == State.StreamsRunning) || (state == State.Connected)) {
            Log.e(TAG, "cal\u0131yor");

            // callStart restarts the poller; the speaker is then turned off again, overriding the
            // speaker route set by answer.
            callStart();

            LinphoneManager.getLc().enableSpeaker(false);
            LinphoneManager.getInstance().routeAudioToReceiver();
        }

        if (state == LinphoneCall.State.CallEnd) {
            StopCallStatusDisplayTimer();
        }

    }

    @Override
    public void onCallEncryptionChanged(LinphoneCall call, boolean encrypted, String authenticationToken) {
    }

    /**
     * Does nothing without a configured camera address. Otherwise it swaps the SIP video layout
     * for the IP camera layout and starts playback; any exception is swallowed, which can leave
     * the layouts swapped with no player.
     */
    private void showVideoView() {
        String ipCameraAddress = sharedPrefs.getString("prefSipIntercom" + String.valueOf(IntercomId) + "IpCameraAddress", "");

        if (ipCameraAddress.isEmpty()) {
            return;
        }
        try {
            if (layoutSipVideo != null)
                layoutSipVideo.setVisibility(View.GONE);

            if (layoutIpCamVideo != null)
                layoutIpCamVideo.setVisibility(View.VISIBLE);

            List<String> VideoPathList = new ArrayList<>();

            VideoPathList.add(ipCameraAddress);

            initVideoViewer(VideoPathList);

            ShowSelectedCamera();

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation first. Confirming ignores or hangs up, and super.onBackPressed
        // then finishes the activity; declining leaves the call untouched.
        new AlertDialog.Builder(this)
                .setTitle(R.string.are_you_sure)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        ignoreOrHangUp();
                        PhoneCallActivity.super.onBackPressed();
                    }
                }).create().show();
    }

}
