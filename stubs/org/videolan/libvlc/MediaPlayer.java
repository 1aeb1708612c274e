// Stand-in for LibVLC's player (org.videolan.libvlc.MediaPlayer). It decodes nothing: it accepts a
// media and, on play() and stop(), sends the events a real player would (Playing, Vout, Stopped)
// to its listener on the main thread, as LibVLC does; it is released as LibVLC's player is.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;

public class MediaPlayer {

    public static class Event {
        public static final int Playing = 1;
        public static final int Paused = 2;
        public static final int Stopped = 3;
        public static final int EndReached = 4;
        public static final int EncounteredError = 5;
        public static final int Vout = 6;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IVLCVout vout = new IVLCVout();
    private EventListener listener;
    private Media media;
    private boolean playing;
    /** What a test may read back: the media of the last play() of any player. */
    public static Media lastPlayed;
    /** What a test may read back: how many players are made and not yet released. */
    public static int unreleased;

    public MediaPlayer(LibVLC libVLC) {
        unreleased++;
    }

    public void release() {
        unreleased--;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void play() {
        if (media == null || playing) {
            return;
        }
        playing = true;
        lastPlayed = media;
        send(Event.Playing);
        send(Event.Vout);
    }

    public void stop() {
        if (!playing) {
            return;
        }
        playing = false;
        send(Event.Stopped);
    }

    private void send(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEvent(new Event(type));
                }
            }
        });
    }
}
