package com.callarel.myplayer.player.playback.exoplayer.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import app.download.DownloadManagerProvider;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.Scheduler;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

import musiccloud.hdd.com.R;

/**
 * A service for downloading media.
 */
public class R567DownloadService  extends DownloadService {

    public R567DownloadService() {
        super(
                1,
                1000L,
                "download_channel",
                R.string.exo_download_notification_channel_name,
                0
        );
    }

    /**
     * The shared download manager; the terminal-state helper is added to it here, once per
     * process, as DownloadService asks for the manager only once.
     */
    @Override
    protected DownloadManager getDownloadManager() {
        DownloadManager downloadManager = DownloadManagerProvider.getInstance(this).getDownloadManager();
        downloadManager.addListener(new TerminalStateNotificationHelper(this, new DownloadNotificationHelper(this, "download_channel"), 2));
        return downloadManager;
    }

    /**
     * No scheduler: downloads resume only while the service runs.
     */
    @Override
    protected Scheduler getScheduler() {
        return null;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads) {
        return new DownloadNotificationHelper(this, "download_channel")
                .buildProgressNotification(this, R.drawable.ic_download_done, null, null, downloads);
    }

    /**
     * Posts one notification for each download that ends completed or failed. Each post takes a fresh
     * id, so earlier notifications stay visible.
     */
    public static final class TerminalStateNotificationHelper implements DownloadManager.Listener {
        public final Context context;
        public final DownloadNotificationHelper notifications;
        public int nextNotificationId;

        public TerminalStateNotificationHelper(Context context, DownloadNotificationHelper notifications, int firstNotificationId) {
            // Keeps the application context, so the helper never holds the caller's context.
            this.context = context.getApplicationContext();
            this.notifications = notifications;
            this.nextNotificationId = firstNotificationId;
        }

        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {

            Notification notification;
            // A completed download uses the completed text and a failed one the failed text. Any
            // other state returns before an id is used.
            if (download.state == Download.STATE_COMPLETED) {
                   notification =
                        notifications.buildDownloadCompletedNotification(
                                context,
                                R.drawable.ic_download_done, null,
                                Util.fromUtf8Bytes(download.request.data));
            }
            else if (download.state == Download.STATE_FAILED) {
                notification =
                        notifications.buildDownloadFailedNotification(
                                context,
                                R.drawable.ic_download_done, null,
                                Util.fromUtf8Bytes(download.request.data));
            } else {
                return;
            }
            // Ids count up from firstNotificationId. Starting at 2, three finished downloads take
            // ids 2, 3 and 4.
            int notificationId = nextNotificationId++;
            NotificationManager notificationManager =
                    (NotificationManager)
                            context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A null notification cancels whatever was posted under this id.
            if (notification != null) {
                notificationManager.notify(notificationId, notification);
            } else {
                notificationManager.cancel(notificationId);
            }
        }

    }
}
