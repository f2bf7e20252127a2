package com.callarel.myplayer.player.playback.exoplayer.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import b.h.b.c.d1.n;
import b.h.b.c.d1.s;
import b.h.b.c.d1.t;
import b.h.b.c.d1.v;
import b.h.b.c.i1.b_2;
import b.h.b.c.k1.g0;

import com.google.android.exoplayer2.scheduler.Requirements;

import musiccloud.hdd.com.R;

/**
 * A service for downloading media.
 */
public class R567DownloadService  extends v {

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
     * Posts one notification for each download that ends in state 3 or 4. Each post takes a fresh
     * id, so earlier notifications stay visible.
     */
    public static final class TerminalStateNotificationHelper implements s.d {
        public final Context context;
        public final b_2 notifications;
        public int nextNotificationId;

        public TerminalStateNotificationHelper(Context context, b_2 notifications, int firstNotificationId) {
            // Keeps the application context, so the helper never holds the caller's context.
            this.context = context.getApplicationContext();
            this.notifications = notifications;
            this.nextNotificationId = firstNotificationId;
        }

        @Override
        public void b(s downloadManager, boolean waitingForRequirements) {
            t.b(this, downloadManager, waitingForRequirements);
        }

        @Override
        public void c(s downloadManager, boolean initialized) {
            t.f(this, downloadManager, initialized);
        }

        @Override
        public void a(s downloadManager, n download) {

            Notification notification;
            // State 3 uses the completed text and 4 the failed text. Any other state returns
            // before an id is used.
            if (download.b_4 == 3) {
                   notification =
                        notifications.a(

                                R.drawable.ic_download_done, null,
                                g0.m(download.a.q),
                                R.string.exo_download_completed);
            }
            else if (download.b_4 == 4) {
                notification =
                        notifications.a(

                                R.drawable.ic_download_done, null,
                                g0.m(download.a.q),
                                R.string.exo_download_failed);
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

        @Override
        public void d(s downloadManager, Requirements requirements, int reason) {
            t.e(this, downloadManager, requirements, reason);
        }

        @Override
        public void g(s downloadManager) {
            t.d(this, downloadManager);
        }

        @Override
        public void f(s downloadManager) {
            t.c(this, downloadManager);
        }

        @Override
        public void e(s downloadManager, n download) {
            t.a(this, downloadManager, download);
        }

    }
}
