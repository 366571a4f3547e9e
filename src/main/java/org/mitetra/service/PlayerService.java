/*
 * Plays a playlist of audio streams from a started Android service, keeping an ExoPlayer, a media
 * session and a foreground notification in step. Intent actions, media session callbacks and the
 * audio-focus listener all lead into the same private play, pause, next, previous and stop
 * methods. start builds a new player for the item at currentPlayListItemPosition in the static
 * playList, and stop releases it, so each track change runs stop and then start. After each state
 * change the notification is rebuilt, a playback state whose actions depend on the list position
 * is published, and a constant is sent through MyObservable. Static flags such as isPlaying and
 * isWaitingFocus are shared by the focus listener, these methods and other classes.
 */
package org.mitetra.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;
import java.util.ArrayList;

import org.mitetra.R;
import org.mitetra.activity.TabActivity;
import org.mitetra.javaclasses.Constants;
import org.mitetra.javaclasses.MyObservable;
import org.mitetra.javaclasses.PlaylistItem;
import org.mitetra.javaclasses.Utility;

public class PlayerService extends Service {

    /**
     * Player for the current item. It is null between stop and the next start, and play and pause
     * check for that before doing anything.
     */
    private SimpleExoPlayer simpleExoPlayer;
    /**
     * Set when focus is lost during playback or a focus request fails. The next AUDIOFOCUS_GAIN
     * clears it and resumes playback, and start also clears it.
     */
    private static boolean isWaitingFocus;
    /**
     * Created once, on the first start command, and then reused, so every request and abandon call
     * passes the same listener object and AudioManager can match them.
     */
    private static AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener;
    private RemoteViews simpleView;
    private MediaSessionCompat mMediaSession;
    /**
     * Assigned on the first start command. noisyReceiver and onUnbind use it, so they depend on
     * onStartCommand having run first.
     */
    private static AudioManager audioManager;
    /**
     * Index into playList. It is -1 until a NOTIFY_START supplies "currentitem", and it keeps its
     * old value when that extra is absent. The values 0 and size - 1 decide which skip buttons and
     * skip actions are offered.
     */
    public static int currentPlayListItemPosition = -1;
    public static boolean playerControlVisibility, bigViewVisibility, errorViewVisibility;
    /**
     * True while the player wants to play and is ready or buffering, as the player listener
     * reports it. start, stop and onUnbind also set it directly.
     */
    public static boolean isPlaying;
    private Context context;
    /**
     * Filled from the serialized "playlist" extra of NOTIFY_START. fireNotification and
     * setListeners read it without null checks, so NOTIFY_START has to come before any action that
     * redraws the notification.
     */
    public static ArrayList<PlaylistItem> playList;

    /**
     * Fires when audio output becomes noisy, for example when headphones are unplugged. It gives
     * up focus and stops rather than pauses, so the player is released. start registers it and
     * stop unregisters it.
     */
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            audioManager.abandonAudioFocus(onAudioFocusChangeListener);
            stop();
        }
    };

    /**
     * Returning null means clients cannot bind; the service is driven only by start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Full teardown: gives up focus, cancels notification 7 (the id fireNotification posts under)
     * and releases the session, then nulls it so the next start command builds a new one.
     * Exceptions are swallowed, for example when audioManager is still null. Returning false asks
     * for no onRebind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        isPlaying = false;

        try {
            audioManager.abandonAudioFocus(onAudioFocusChangeListener);
            NotificationManager notificationManager=(NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(7);
            mMediaSession.setActive(false);
            mMediaSession.release();
            mMediaSession = null;
        } catch (Exception e) {
        }

        stopForeground(true);
        stopSelf();
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Stored on every command, because fireNotification and setListeners build their intents
        // with it.
        context = this.getApplicationContext();

        // The system passes a null intent when it restarts the service. Here that tears the
        // service down instead of resuming playback.
        if (intent == null) {
            onUnbind(null);
            return super.onStartCommand(intent, flags, startId);
        }

        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        if (onAudioFocusChangeListener == null) {
            // A duckable loss is ignored. A transient or permanent loss pauses only when playing
            // and marks the wait. A gain resumes only if such a wait is pending, so a pause the
            // user chose is not undone.
            onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS:
                            if (isPlaying) {
                                pause();
                                isWaitingFocus = true;
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            if (isWaitingFocus) {
                                isWaitingFocus = false;
                                play();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        // One session serves every start command, so it keeps its active state and metadata
        // between actions. It is built again only after onUnbind has released it.
        if (mMediaSession == null) {
            mMediaSession = new MediaSessionCompat(context, "mediaSession");
        }

        // The callback is replaced on every command. Each handler calls the same private methods
        // the notification buttons reach through intents.
        mMediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                Log.e("position", "play");
                // Like the play action, playback resumes only with audio focus.
                if (audioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                    play();
            }

            @Override
            public void onPause() {
                // Acts as a toggle: when nothing is playing, the pause key goes through onPlay and
                // its focus request.
                Log.e("position", "pause" + isPlaying);
                if (isPlaying)
                    pause();
                else
                    onPlay();
            }

            @Override
            public void onStop() {
                Log.e("position", "stop");
                // Stop from the session only pauses, so the player and its buffer stay ready to
                // resume.
                pause();
            }

            @Override
            public void onSkipToNext() {
                next();
            }

            @Override
            public void onSkipToPrevious() {
                previous();
            }
        });

        // The flags are set before handleIntent so that a media button intent sent to this service
        // is passed to the callback above. Intents with other actions fall through to the default
        // case of the switch below.
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        MediaButtonReceiver.handleIntent(mMediaSession, intent);

        switch (intent.getAction()) {
            case Constants.NOTIFY_START:
                // Replaces the whole list on every NOTIFY_START. The cast is unchecked, so the
                // extra must be an ArrayList of PlaylistItem.
                playList = (ArrayList<PlaylistItem>) intent.getSerializableExtra("playlist");
                currentPlayListItemPosition = intent.getIntExtra("currentitem", currentPlayListItemPosition);

                // Releases any previous player and unregisters its receiver before start registers
                // the receiver again for the new player.
                stop();

                int result = audioManager.requestAudioFocus(onAudioFocusChangeListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                // Only granted focus builds and starts the player; a refusal just records the
                // wait.
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    start(true);
                } else if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                    isWaitingFocus = true;
                }

                break;

            case Constants.NOTIFY_PLAY:
                int focusresponse = audioManager.requestAudioFocus(onAudioFocusChangeListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                if (focusresponse == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    play();
                } else if (focusresponse == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                    isWaitingFocus = true;
                }
                break;

            case Constants.NOTIFY_PAUSE:
                // Focus is given up before pausing, so a later focus gain does not resume
                // playback; NOTIFY_PLAY requests focus again.
                audioManager.abandonAudioFocus(onAudioFocusChangeListener);
                pause();
                break;

            case Constants.NOTIFY_NEXT:
                next();
                break;

            case Constants.NOTIFY_PREVIOUS:
                previous();
                break;

            // Unlike the session's onStop, this path releases the player entirely.
            case Constants.NOTIFY_STOP:
                audioManager.abandonAudioFocus(onAudioFocusChangeListener);
                stop();
                // Nothing is left to control, so the notification goes with the player.
                stopForeground(true);
                break;

            default:
                break;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds new RemoteViews on each call and reposts through startForeground with id 7. That
     * replaces the earlier notification and keeps the service in the foreground. The title is read
     * from playList at the current position. It runs from start, play, pause, next and on every
     * player state change.
     */
    private void fireNotification(boolean isError) {
        int notificationId = 7;
        simpleView = new RemoteViews(getPackageName(), R.layout.cus_not);

        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("AIR World Service")
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setAutoCancel(true).setOngoing(false).build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The same RemoteViews serve the collapsed and the expanded layout, so both show the same
        // buttons.
        notification.bigContentView = simpleView;
        notification.contentView = simpleView;
        notification.bigContentView.setTextViewText(R.id.nowplay, playList.get(currentPlayListItemPosition).getTitle());
        notification.bigContentView.setTextViewText(R.id.musicname, "All India Radio");

        // Reuses an existing pending intent for the tab screen, if there is one
        Intent resultIntent = new Intent(context, TabActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notification.contentIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_NO_CREATE);

        // setListeners also announces the current state to observers, so every notification update
        // sends a MyObservable event.
        setListeners(simpleView, isError);

        startForeground(notificationId, notification);

    }

    // Assign actions for previous, pause, play and next buttons
    private void setListeners(RemoteViews view, boolean isError) {


        Intent previousIntent = new Intent(context, PlayerService.class);
        previousIntent.setAction(Constants.NOTIFY_PREVIOUS);

        Intent pauseIntent = new Intent(context, PlayerService.class);
        pauseIntent.setAction(Constants.NOTIFY_PAUSE);

        Intent playIntent = new Intent(context, PlayerService.class);
        playIntent.setAction(Constants.NOTIFY_PLAY);

        Intent nextIntent = new Intent(context, PlayerService.class);
        nextIntent.setAction(Constants.NOTIFY_NEXT);

        // All four PendingIntents use request code 0, but their actions differ, so the system
        // keeps them as separate intents and FLAG_UPDATE_CURRENT does not merge them.
        view.setOnClickPendingIntent(R.id.pause,
                PendingIntent.getService(this, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        view.setOnClickPendingIntent(R.id.play,
                PendingIntent.getService(this, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        PendingIntent pNextIntent = PendingIntent.getService(this, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.next, pNextIntent);

        PendingIntent pPreviousIntent = PendingIntent.getService(this, 0, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.prev, pPreviousIntent);

        // Playing shows pause, paused shows play, and an error hides both. Each branch also sends
        // the matching constant, so the app screens follow the notification.
        if (isPlaying && !isError) {
            view.setViewVisibility(R.id.play, View.GONE);
            view.setViewVisibility(R.id.pause, View.VISIBLE);

            MyObservable.getInstance().changeMe(Constants.NOTIFY_PLAY);
        } else if (!isPlaying && !isError) {
            view.setViewVisibility(R.id.play, View.VISIBLE);
            view.setViewVisibility(R.id.pause, View.GONE);
            MyObservable.getInstance().changeMe(Constants.NOTIFY_PAUSE);
        } else {
            view.setViewVisibility(R.id.play, View.GONE);
            view.setViewVisibility(R.id.pause, View.GONE);
            MyObservable.getInstance().changeMe(Constants.NOTIFY_ERROR);
        }

        // At the ends of the list the skip button is greyed and its click cleared. With 3 items at
        // position 2, next is disabled; a single-item list disables both.
        if (currentPlayListItemPosition == 0) {
            view.setImageViewResource(R.id.prev, R.drawable.ic_previous_disabled_black);
            view.setOnClickPendingIntent(R.id.prev, null);
        } else {
            view.setImageViewResource(R.id.prev, R.drawable.ic_previous_black);
            view.setOnClickPendingIntent(R.id.prev, pPreviousIntent);
        }

        if (currentPlayListItemPosition == (playList.size() - 1)) {
            view.setImageViewResource(R.id.next, R.drawable.ic_next_disabled_black);
            view.setOnClickPendingIntent(R.id.next, null);
        } else {
            view.setImageViewResource(R.id.next, R.drawable.ic_next_black);
            view.setOnClickPendingIntent(R.id.next, pNextIntent);
        }
    }

    private void start(boolean showProgress) {
        // Publishes STOPPED and reactivates the session before building the new player and its
        // metadata.
        setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
        isWaitingFocus = false;
        mMediaSession.setActive(false);
        mMediaSession.setActive(true);


        IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Registered on every start. stop unregisters it only when a player exists, so each start
        // has to be matched by one stop.
        registerReceiver(noisyReceiver, noisyFilter);


        MediaMetadataCompat.Builder mediaMetadata = new MediaMetadataCompat.Builder();

        // If the list or the position is invalid, the title falls back to a fixed string instead
        // of failing here.
        try {
            mediaMetadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, playList.get(currentPlayListItemPosition).getTitle());
        } catch (Exception e) {
            e.printStackTrace();
            mediaMetadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Air World Service");
        }

        Bitmap bitmap;
        // Uses Utility.playingDrawable as artwork when set, which must then be a BitmapDrawable;
        // otherwise it uses the launcher icon.
        if (Utility.playingDrawable == null)
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        else
            bitmap = ((BitmapDrawable) Utility.playingDrawable).getBitmap();

        mediaMetadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getResources().getString(R.string.app_name));
        mediaMetadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap);
        mMediaSession.setMetadata(mediaMetadata.build());

        // A new bandwidth meter, adaptive track selector and load control are made on each start;
        // nothing carries over between tracks.
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(context, "test");
        TrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();
        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl);

        // Change playback state of player on listener
        simpleExoPlayer.addListener(new SimpleExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Example: paused while READY gives false, and BUFFERING with playWhenReady gives
                // true. IDLE or ENDED always gives false.
                isPlaying = playWhenReady && (playbackState == ExoPlayer.STATE_READY || playbackState == ExoPlayer.STATE_BUFFERING);

                // At the end of a track playback moves on through finished and next. On the last
                // item, isPlaying is already false, so next posts the notification and sends
                // NOTIFY_EXHAUSTED.
                if (playbackState == ExoPlayer.STATE_ENDED)
                    finished();

                fireNotification(false);
                Log.e("exoState", playWhenReady + " " + playbackState);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Logs the cause by error type, shows the error notification with both buttons
                // hidden, and removes this listener so later state changes do not redraw over the
                // error.
                if (error != null)
                    try {
                        if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                            Log.e("exoSourceError", "" + error.getSourceException().getMessage());
                        }
                        if (error.type == ExoPlaybackException.TYPE_RENDERER) {
                            Log.e("exoRendererError", "" + error.getRendererException().getMessage());
                        }
                        if (error.type == ExoPlaybackException.TYPE_UNEXPECTED) {
                            Log.e("exoUnexpectedError", "" + error.getUnexpectedException().getMessage());
                        }

                        fireNotification(true);
                        MyObservable.getInstance().changeMe(Constants.NOTIFY_ERROR);
                        simpleExoPlayer.removeListener(this);
                    } catch (Exception e) {
                        Log.e("Exception", "exception ........----------.........");
                    }
            }

            @Override
            public void onPositionDiscontinuity() {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }
        });

        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        Log.e("URL", "" + playList.get(currentPlayListItemPosition).getUrl());
        Uri mediaUri = Uri.parse(playList.get(currentPlayListItemPosition).getUrl());
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // HLS playlists get an HLS source, everything else an extractor source
        MediaSource mediaSource;
        // The check is on the end of the whole URI string, so "x.m3u8?a=1" does not match and gets
        // an extractor source.
        if (mediaUri.toString().endsWith(".m3u8")) {
            mediaSource = new HlsMediaSource(mediaUri, defaultDataSourceFactory,
                    mainHandler, new AdaptiveMediaSourceEventListener() {
                @Override
                public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {

                }

                @Override
                public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {

                }

                @Override
                public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {

                }

                @Override
                public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {
                }

                @Override
                public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {

                }

                @Override
                public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {

                }

            });
        } else {
            mediaSource = new ExtractorMediaSource(mediaUri, defaultDataSourceFactory, extractorsFactory, mainHandler,
                    new ExtractorMediaSource.EventListener() {
                        @Override
                        public void onLoadError(IOException error) {

                        }
                    });
        }

        // Playback starts on its own once the source is ready. isPlaying is set right away, before
        // the listener reports a state.
        simpleExoPlayer.prepare(mediaSource);
        simpleExoPlayer.setPlayWhenReady(true);

        isPlaying = true;
        fireNotification(false);
        setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        // Only NOTIFY_START passes true; skipping passes false, so skips do not send NOTIFY_START.
        if (showProgress)
            MyObservable.getInstance().changeMe(Constants.NOTIFY_START);
    }

    /**
     * Resumes the existing player. It does nothing when no player exists, for example after stop.
     */
    private void play() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(true);
            fireNotification(false);
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            MyObservable.getInstance().changeMe(Constants.NOTIFY_PLAY);
        }
    }

    /**
     * Keeps the player and its buffer so play can resume without preparing again.
     */
    private void pause() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(false);
            fireNotification(false);
            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            MyObservable.getInstance().changeMe(Constants.NOTIFY_PAUSE);
        }
    }

    /**
     * Releases the player and unregisters the noisy receiver only when a player exists, so a
     * second call skips both. It publishes PAUSED rather than STOPPED.
     */
    private void stop() {
        isPlaying = false;
        if (simpleExoPlayer != null) {
            simpleExoPlayer.stop();
            simpleExoPlayer.release();
            simpleExoPlayer = null;
            unregisterReceiver(noisyReceiver);
        }
        setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
    }

    /**
     * Does nothing at position 0; otherwise it rebuilds the player for the earlier item.
     */
    private void previous() {
        if (currentPlayListItemPosition != 0) {
            currentPlayListItemPosition--;
            stop();
            start(false);
        }
    }

    /**
     * Exceptions are swallowed here, for example when playList is null.
     */
    private void next() {
        try {
            if (currentPlayListItemPosition != (playList.size() - 1)) {
                currentPlayListItemPosition++;
                stop();
                start(false);
            } else if (!isPlaying) {
                fireNotification(false);
                MyObservable.getInstance().changeMe(Constants.NOTIFY_EXHAUSTED);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The actions depend on state and position. Playing at 0 offers play/pause, next and pause;
     * playing in the middle offers pause, previous and next. A single-item list matches the
     * position-0 branch first, so it still offers next. Other states, such as STOPPED, get no
     * actions.
     */
    private void setMediaPlaybackState(int state) {
        try {
            PlaybackStateCompat.Builder playbackstateBuilder = new PlaybackStateCompat.Builder();
            if (state == PlaybackStateCompat.STATE_PLAYING) {
                if (currentPlayListItemPosition == 0) {
                    playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_PAUSE);
                } else if (currentPlayListItemPosition == (playList.size() - 1)) {
                    playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PAUSE);
                } else {
                    playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
                }
            } else if (state == PlaybackStateCompat.STATE_PAUSED) {
                if (currentPlayListItemPosition == 0) {
                    playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
                } else if (currentPlayListItemPosition == (playList.size() - 1)) {
                    playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
                } else {
                    playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
                }
            } else if (state == PlaybackStateCompat.STATE_BUFFERING) {
                if (currentPlayListItemPosition == 0) {
                    playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
                } else if (currentPlayListItemPosition == (playList.size() - 1)) {
                    playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
                } else {
                    playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
                }
            }
            // The position is reported as unknown and the speed as 0 in every state.
            playbackstateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0);
            mMediaSession.setPlaybackState(playbackstateBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on STATE_ENDED; it advances to the next item.
     */
    private void finished() {
        next();
    }
}
