/* Stand-in for the ExoPlayer 2.4 API that PlayerService calls (no registry here serves that version). */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the source through android.media.MediaPlayer: prepare reports BUFFERING, the prepared
 * player READY (and starts it when playWhenReady), completion ENDED, and a failure a source error.
 * State reports are posted to the main looper, as ExoPlayer does; a listener may remove itself
 * inside a callback. A released player reports nothing more.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean playWhenReady;
    private boolean released;
    private int state = STATE_IDLE;

    SimpleExoPlayer(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(mp -> {
            post(STATE_READY, null);
            if (playWhenReady) {
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> post(STATE_ENDED, null));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            post(STATE_IDLE, new IOException("MediaPlayer error " + what + ", " + extra));
            return true;
        });
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource mediaSource) {
        mediaPlayer.reset();
        post(STATE_BUFFERING, null);
        try {
            mediaPlayer.setDataSource(context, mediaSource.getUri());
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            post(STATE_IDLE, new IOException("Cannot play " + mediaSource.getUri(), e));
        }
    }

    /** Like ExoPlayer 2.4, a change is reported to the listeners at once. */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (state == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public void stop() {
        mediaPlayer.reset();
        state = STATE_IDLE;
    }

    public void release() {
        released = true;
        mediaPlayer.release();
    }

    private void post(final int newState, final IOException error) {
        state = newState;
        handler.post(() -> {
            if (released) {
                return;
            }
            for (EventListener listener : listeners) {
                if (error != null) {
                    listener.onPlayerError(ExoPlaybackException.createForSource(error));
                } else {
                    listener.onPlayerStateChanged(playWhenReady, newState);
                }
            }
        });
    }
}
