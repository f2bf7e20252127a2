package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;

import app.player.control.PlaybackFacade;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import com.callarel.myplayer.player.model.MediaModel;
import com.callarel.myplayer.player.service.MusicPlayer;

import java.util.Objects;

import musiccloud.hdd.com.R;

/**
 * Builds the media notification for the MusicPlayer service and handles its button broadcasts,
 * registered as a receiver only while foreground.
 */
public class MediaNotification extends BroadcastReceiver {

    /**
     * startForeground, notify, cancel and NotificationTarget all use this id, so every update
     * replaces one notification.
     */
    static final int NOTIFICATION_ID = 1019;

    private static final String TRACK_PAUSE_PLAY = "____pause";
    private static final String TRACK_PLAY = "____play";
    private static final String TRACK_PREV = "____prev";
    private static final String TRACK_NEXT = "____next";
    private static final String TRACK_STOP = "____stop";

    public final MusicPlayer service;
    public Handler handler;
    public final NotificationManager notificationManager;

    public NotificationCompat.Builder builder;
    public boolean isForeground = false;

    public final PendingIntent playIntent;
    public final PendingIntent pauseIntent;
    public final PendingIntent nextIntent;
    public final PendingIntent previousIntent;
    public final PendingIntent stopIntent;
    public MediaSessionCompat.Token mediaToken;

    public Target artworkTarget;

    public MediaNotification(MusicPlayer player) {

        service = player;
        mediaToken = service.getSessionToken();
        handler = new Handler();

        notificationManager = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);

        // Set the pending intents for each of the actions on the notification.
        String pkg = player.getPackageName();
        // All five share request code 1430 but stay distinct PendingIntents because their actions
        // differ; setPackage keeps the broadcasts inside this app.
        pauseIntent = PendingIntent.getBroadcast(player, 1430 /* request code */,
                new Intent(TRACK_PAUSE_PLAY).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        playIntent = PendingIntent.getBroadcast(player, 1430,
                new Intent(TRACK_PLAY).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        previousIntent = PendingIntent.getBroadcast(player, 1430,
                new Intent(TRACK_PREV).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        nextIntent = PendingIntent.getBroadcast(player, 1430,
                new Intent(TRACK_NEXT).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        stopIntent = PendingIntent.getBroadcast(player, 1430,
                new Intent(TRACK_STOP).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        /* Clear any existing notifications. */
        notificationManager.cancelAll();
    }

    /**
     * Returns null when nothing is current, so callers must check. Each call replaces the builder
     * field that NotificationTarget later reads.
     */
    public final Notification buildNotification() {
        MediaModel media = PlaybackFacade.Holder.INSTANCE.getCurrentMedia();
        if(media == null) return null;

        // Media without artwork has no album; Uri.parse(null) would throw.
        Uri thumbnailUrl = media.album != null ? Uri.parse(media.album) : null;

        Bitmap largeIcon = BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_notification);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name and is created only once; IMPORTANCE_LOW keeps
            // track changes silent.
            if (notificationManager.getNotificationChannel(service.getPackageName()) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(service.getPackageName(), service.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription(service.getString(R.string.app_name));
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        builder = new NotificationCompat.Builder(service, service.getPackageName());
        builder.addAction(R.drawable.ic_skip_previous_black_24dp, "Previous", previousIntent);
        // State 0 means playing, so the Pause action shows; any other state shows Play.
        if (PlaybackFacade.Holder.INSTANCE.getPlaybackState() == 0) {
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_pause_black_24dp, "Pause", pauseIntent));
        } else {
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_play_arrow_black_24dp, "Play", playIntent));
        }
        builder.addAction(R.drawable.ic_skip_next_black_24dp, "Next", nextIntent);
        // Index 1 is the play/pause action, because actions are added as previous, play/pause,
        // next.
        builder.setStyle(
                new androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(1)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(stopIntent)
                        .setMediaSession(mediaToken))
                .setDeleteIntent(stopIntent)
                .setSmallIcon(R.drawable.ic_notification)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true);

        Intent intent = service.getPackageManager().
                getLaunchIntentForPackage(service.getPackageName());
        // SINGLE_TOP reuses the activity when it is already on top instead of stacking another
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        builder.setContentIntent(PendingIntent.getActivity(service, 1430, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setContentTitle(media.title)
                .setContentText(media.artist)
               .setLargeIcon(largeIcon);

        // Not yet foreground: clear any leftover foreground notification. Foreground: ongoing only
        // while playing, so a paused notification can be swiped and fire stopIntent.
        if (!isForeground) {
            service.stopForeground(true);
        } else {
            boolean isPlaying = PlaybackFacade.Holder.INSTANCE.getPlaybackState() == 0;
            builder.setOngoing(isPlaying);
        }
        if(thumbnailUrl !=null){
            // One target is reused across builds so artwork always lands on this notification.
            if (artworkTarget == null)
                artworkTarget = new NotificationTarget(this);
            // Load the artwork in the background; the target updates the notification when it arrives
            Picasso picasso = Picasso.get();
            Objects.requireNonNull(picasso);
            RequestCreator request = picasso.load(thumbnailUrl);
            request.resize(150, 150);
            request.centerCrop(Gravity.CENTER);
            request.into(artworkTarget);
        }
        return builder.build();
    }

    public void scheduleUpdate(final MediaModel media, final int playbackState) {
        if (handler == null) {
            handler = new Handler();
        }

        // Drops any pending update, so calls within 200 ms collapse to the last one; anything else
        // queued on this handler is dropped too.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // State 4 cancels the notification
                if (playbackState == 4) {
                    cancelNotification();
                    return;
                }

                // Otherwise, build and show/update the notification
                if (!isForeground) {
                    Notification notification = buildNotification();
                    if(notification == null) return;
                    // The receiver is registered only on the move into foreground, matching the
                    // unregister in cancelNotification.
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(TRACK_NEXT);
                    filter.addAction(TRACK_PAUSE_PLAY);
                    filter.addAction(TRACK_PLAY);
                    filter.addAction(TRACK_PREV);
                    filter.addAction(TRACK_STOP);
                    service.registerReceiver(MediaNotification.this, filter);
                    service.startForeground(NOTIFICATION_ID, notification);
                    isForeground = true;
                } else {
                    Notification notification = buildNotification();
                    if(notification == null) return;
                    notificationManager.notify(NOTIFICATION_ID, notification);
                    if (PlaybackFacade.Holder.INSTANCE.isPlaying()) {
                        // Calling startForeground again re-promotes the service after an earlier
                        // stopForeground(false).
                        service.startForeground(NOTIFICATION_ID, notification);
                    } else {
                        // Remove it as foreground, but keep the notification
                        service.stopForeground(false);
                    }
                }
            }
        }, 200);
    }

    /**
     * Removes the notification, unregisters the action receiver and leaves the foreground state.
     */
    public void cancelNotification() {
        // Acts only while foreground and clears the flag first, so a second call, such as stop
        // followed by state 4, does nothing.
        if (isForeground) {
            isForeground = false;
            try {
                notificationManager.cancel(NOTIFICATION_ID);
                service.unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
                // This can be ignored if the receiver was never registered
            }
            service.stopForeground(true);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts without an action are ignored.
        if(action == null) return;

        switch (action) {
            case TRACK_NEXT:
                PlaybackFacade.Holder.INSTANCE.playNext();
                break;
            // This action only pauses; resuming goes through the separate Play intent.
            case TRACK_PAUSE_PLAY:
                PlaybackFacade.Holder.INSTANCE.pause();
                break;
            case TRACK_PLAY:
                PlaybackFacade.Holder.INSTANCE.play();
                break;
            case TRACK_PREV:
                PlaybackFacade.Holder.INSTANCE.playPrevious();
                break;
            // Stop also removes the notification, the receiver registration and the foreground
            // state.
            case TRACK_STOP:
                PlaybackFacade.Holder.INSTANCE.stopPlayback();
                cancelNotification();
                break;
        }
    }
}
