/*
 * A media browser service that builds the playback stack in onCreate. A MediaPlayerView player
 * feeds a PlaylistManager, the store feeds a PlaybackMonitor, and a PlaybackCore joins store and
 * monitor and reports events to the callback field. The service also registers the media button
 * receiver with AudioManager, publishes a MediaSessionCompat token to browser clients and creates
 * the media notification, and onDestroy tears each of these down behind a null check. Browsing
 * exposes one root with no children, and app screens bind through LocalBinder to reach the service
 * object directly.
 */
package com.callarel.myplayer.player.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import app.player.control.PlaybackFacade;
import app.playback.PlaybackCore;
import app.playback.monitor.ExecutorStopTask;
import app.playback.monitor.PlaybackMonitor;
import app.notification.MediaNotification;
import app.player.MediaPlayerView;
import app.player.playlist.PlaylistManager;
import app.sleeptimer.SleepTimer;

import com.callarel.myplayer.player.model.MediaModel;
import com.callarel.myplayer.player.receiver.RemoteControlReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Media browser service that hosts the music player and its media session.
 */

public class MusicPlayer extends MediaBrowserServiceCompat{

    /**
     * These public fields are set in onCreate and read by bound screens; they are null before
     * that, and audioManager also stays null if the system service is unavailable.
     */
    public AudioManager audioManager;
    public ComponentName mediaButtonReceiver;
    public MediaNotification mediaNotification;
    public SleepTimer sleepTimer;
    public PlaybackCore controller;
    public PlaylistManager store;
    public MediaPlayerView playback;
    public PlaybackMonitor monitor;

    /**
     * onGetRoot never returns EMPTY_ROOT_ID, so onLoadChildren only sees it if a client requests
     * that id explicitly.
     */
    private static final String EMPTY_ROOT_ID = "empty_root_id";
    private static final String MEDIA_ROOT_ID = "media_root_id";

    /**
     * Each handler first runs the interface's default method and then schedules a notification
     * update, filling in the current media or play state from the store. The null check covers a
     * notification that failed to construct.
     */
    public PlaybackCore.Callback callback = new PlaybackCore.Callback() {
        @Override
        public void onPlayerStateChanged(int state, int repeatMode, int shuffleMode) {
            PlaybackCore.Callback.super.onPlayerStateChanged(state, repeatMode, shuffleMode);
            if (mediaNotification != null) mediaNotification.scheduleUpdate(store.getCurrentMediaModel(), state);
        }

        @Override
        public void onMetadataChanged(MediaModel media) {
            PlaybackCore.Callback.super.onMetadataChanged(media);
            if (mediaNotification != null) mediaNotification.scheduleUpdate(media, store.getPlayState());
        }
    };

    public PlaybackStateCompat.Builder playbackStateBuilder;

    public MediaSessionCompat mediaSession;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Media browser clients get the browser service's binder; the app's screens get this one.
        if (SERVICE_INTERFACE.equals(intent.getAction())) return super.onBind(intent);
        return new LocalBinder();
    }
    /**
     * Local service's binder representation.
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the enclosing service instance, so bound screens call its fields and methods
         * directly.
         */
        public MusicPlayer getService() {
            return MusicPlayer.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Construction order matters, because each object takes the previous one as a constructor
        // argument, and the player class comes from the facade.
        playback = new MediaPlayerView(this, PlaybackFacade.Holder.INSTANCE.playerClass);
        store = new PlaylistManager(playback);
        monitor = new PlaybackMonitor(store);
        sleepTimer = new SleepTimer(this);
        controller = new PlaybackCore(store,monitor);
        // Core events go to this callback: its default methods post the player events, and state
        // and metadata changes also update the notification.
        controller.callback = callback;

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The same ComponentName instance is unregistered in onDestroy.
        mediaButtonReceiver = new ComponentName(
                getPackageName(),
                RemoteControlReceiver.class.getName()
        );

        if(audioManager != null) {
            audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        }

        mediaSession = new MediaSessionCompat(this, "MusicPlayer");


        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);

        playbackStateBuilder = new PlaybackStateCompat.Builder();
        // Only play and pause are advertised, and with a null session callback below, transport
        // commands sent through the session are not handled by it.
        playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE);


        mediaSession.setPlaybackState(playbackStateBuilder.build());

        mediaSession.setCallback(null);
        setSessionToken(mediaSession.getSessionToken());

        // Built after the token is set, so the notification's media style carries the session.
        // If this fails, mediaNotification stays null and onDestroy skips cancelling notifications.
        try {

            mediaNotification = new MediaNotification(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (monitor != null) {

            // A null token removes every pending callback and message before the ExecutorStopTask
            // is posted to run 500 ms later.
            monitor.handler.removeCallbacksAndMessages(null);

            // Stop the monitor after a short delay
            monitor.handler.postDelayed(new ExecutorStopTask(monitor), 500);
        }
        if (mediaNotification != null) {
            // Throw away notifications
            mediaNotification.cancelNotification();
        }
        if (playback != null) {
            // Release the player
            playback.release();
        }
        if(audioManager != null) {
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        }

        // Nulling the field after stopping keeps a repeated teardown from stopping it twice.
        if (sleepTimer != null) {
            sleepTimer.stop();
            sleepTimer = null;
        }
        if (mediaSession != null) {
            mediaSession.release();
        }
    }

    @Override
    public BrowserRoot onGetRoot( String clientPackageName, int clientUid, Bundle rootHints) {

        // Every client gets MEDIA_ROOT_ID regardless of package or uid, with no extras.
        return new BrowserRoot(MEDIA_ROOT_ID, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {

        // EMPTY_ROOT_ID yields null, while any other parent, including MEDIA_ROOT_ID, yields an
        // empty list.
        if (TextUtils.equals(EMPTY_ROOT_ID, parentId)) {
            result.sendResult(null);
            return;
        }

        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is ignored, and the system does not recreate the service on its own after
        // killing it.
        return START_NOT_STICKY;
    }

}
