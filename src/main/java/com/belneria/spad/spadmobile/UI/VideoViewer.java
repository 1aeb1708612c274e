/*
 * Plays network streams with LibVLC into a SurfaceView, choosing the stream by its index in
 * mediaList. playThis builds LibVLC and a MediaPlayer through createPlayer when none exists,
 * starts the chosen media and shows a progress dialog that hides itself after 5 seconds. Player
 * events reach MyPlayerListener: playback events reveal the surface and close the dialog, and
 * EndReached tears the player down and shows a no-video background. releasePlayer undoes
 * createPlayer in order: stop, remove the callback, detach the views, release the player, then
 * release LibVLC. Because it nulls the fields, the next playThis starts from scratch.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.belneria.spad.spadmobile.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VideoViewer implements IVLCVout.Callback {
    private static final String TAG = "SPM_VideoViewer";
    private static final int VideoSizeChanged = -1;
    private SurfaceHolder holder;
    private SurfaceView mSurface;
    private LibVLC libvlc;
    private int mVideoWidth;
    private int mVideoHeight;
    private Context context;
    private View view;

    private CustomProgressDialog m_CustomProgressDialog = null;
    private Timer CustomProgressDialogCloser;

    private MediaPlayer mMediaPlayer = null;
    /**
     * The listener holds this viewer only through a WeakReference, so the player's listener does
     * not keep the viewer reachable on its own.
     */
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);
    private List<String> mediaList;

    public VideoViewer(SurfaceView mSurface , Context context, View view, List<String> mediaList) {
        this.mSurface = mSurface;
        this.context = context;
        this.view = view;
        this.holder = mSurface.getHolder();
        // The dialog is bound to whatever activity ExtendedActionBarActivity.getInstance() returns
        // at construction, not to the passed context. Making it non-cancelable stops the user from
        // dismissing it with Back.
        m_CustomProgressDialog = new CustomProgressDialog(ExtendedActionBarActivity.getInstance());
        m_CustomProgressDialog.setCancelable(false);
        this.mediaList = mediaList;
    }

    public void createPlayer() {
        // Frees any earlier player and LibVLC instance before new ones are made. Each release step
        // is guarded by a null check, so calling this with nothing to release is harmless.
        releasePlayer();

        try {
            ArrayList<String> options = new ArrayList<String>();
            // Selects OpenSL ES for audio output, and makes VLC retry dropped HTTP connections.
            options.add("--aout=" + "opensles");
            options.add("--audio-time-stretch"); // time stretching
            options.add("-vvv"); // verbosity
            options.add("--http-reconnect");

            libvlc = new LibVLC(options);

            // releasePlayer sets holder to null, so after a release it has to be fetched from the
            // surface again.
            if (holder == null)
                holder = mSurface.getHolder();
            holder.setKeepScreenOn(true);

            // Creating media player
            mMediaPlayer = new MediaPlayer(libvlc);
            mMediaPlayer.setEventListener(mPlayerListener);

            // Seting up video output
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(mSurface);
            vout.addCallback(this);
            // The views are attached only after the surface and this callback are registered, so
            // video output is bound before any media plays.
            vout.attachViews();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cameraIndex must be a valid position in mediaList, for example 0 to 2 for three URLs, or get
     * throws. A player is created only when libvlc is null, as on first use or after any release.
     */
    public void playThis(int cameraIndex) {
        if (libvlc == null) {
            createPlayer();
        }

        /* Creating a media for the selected source */
        final Media media = new Media(libvlc, Uri.parse(mediaList.get(cameraIndex)));
        /* Set new media */
        mMediaPlayer.setMedia(media);
        // LibVLC media objects are reference-counted and the player keeps its own hold once
        // setMedia runs, so the local handle can be dropped here.
        media.release();

        mMediaPlayer.play();
        showProgressDialog();
    }

    public void releasePlayer() {
        // The background change is posted to the UI thread because releasePlayer is also reached
        // from VLC callbacks (EndReached, hardware errors). The net effect is that the surface
        // ends with no background.
        if(mSurface != null){
            ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSurface.setBackgroundResource(R.color.gray);
                    mSurface.setBackground(null);
                }
            });
        }
        if (mMediaPlayer != null) {

            mMediaPlayer.stop();

            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.removeCallback(this);
            vout.detachViews();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Nulling holder forces createPlayer to fetch it again.
        holder = null;

        if (libvlc != null) {
            libvlc.release();
        }
        libvlc = null;


    }

    public void showProgressDialog() {
        /* Waiting for the response... */
        try {
            // Gives the calling thread a Looper if it lacks one. Any failure is only printed.
            if(Looper.myLooper() == null) {
                Looper.prepare();
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_CustomProgressDialog != null){
                    m_CustomProgressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                    m_CustomProgressDialog.show();
                }
                // Each call makes a new Timer whose task calls hideProgressDialog 5000 ms later on
                // the timer's own thread. The field always points to the latest timer.
                CustomProgressDialogCloser = new Timer();
                CustomProgressDialogCloser.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                    }
                }, 5000); // automatically hide after 5 seconds
            }});
    }

    public void hideProgressDialog() {
        if(m_CustomProgressDialog != null){
            m_CustomProgressDialog.dismiss();
        }
        // Cancelling the timer stops a pending auto-hide when the dialog is closed earlier, for
        // example by showSurface. Calling cancel from inside the timer's own task is allowed.
        if(CustomProgressDialogCloser != null){
            CustomProgressDialogCloser.cancel();
        }
    }
    /**
     * Runs when playback starts or the video output appears. It closes the waiting dialog and
     * clears the background so the video frames show.
     */
    public void showSurface() {
        hideProgressDialog();
        mSurface.setBackground(null);
        mSurface.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNewLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {
    }

    /**
     * Tears everything down. The next playThis rebuilds the player because libvlc is then null.
     */
    @Override
    public void onHardwareAccelerationError(IVLCVout vout) {
        Log.e(TAG, "onHardwareAccelerationError()");
        releasePlayer();
    }

    private static class MyPlayerListener implements MediaPlayer.EventListener {
        private WeakReference<VideoViewer> mOwner;

        public MyPlayerListener(VideoViewer owner) {
            mOwner = new WeakReference<VideoViewer>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            final VideoViewer player = mOwner.get();

            Log.i(TAG, "MyPlayerListener() onEvent()");
            switch (event.type)
            {
                case MediaPlayer.Event.EndReached:
                    Log.i(TAG, "MyPlayerListener() onEvent() EndReached");
                    // The player is released first, then the UI thread hides the dialog and sets
                    // the no_video drawable. Any exception in that UI work is only printed.
                    player.releasePlayer();
                    ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                player.hideProgressDialog();
                                player.mSurface.setBackgroundResource(R.drawable.no_video);
                                player.mMediaPlayer.setEventListener(null);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;

                // All four event types fall through to the same branch, which shows the surface.
                case MediaPlayer.Event.Playing:
                case MediaPlayer.Event.Paused:
                case MediaPlayer.Event.Stopped:
                case MediaPlayer.Event.Vout:
                    player.showSurface();
                    Log.i(TAG, "MyPlayerListener() onEvent() Vout");
                    break;
                // Falls through to default, so an error is only logged.
                case MediaPlayer.Event.EncounteredError:
                    Log.i(TAG, "MyPlayerListener() onEvent() EncounteredError");
                default:
                    break;
            }
        }
    }
}
