/*
 * Tests the MusicPlayer service: its foreground media notification and the intents behind its
 * buttons, the removal of the notification on stop, the player events that reach script screens,
 * and a media browser connection. The service is the one AppHost created, reached through
 * AppHost.services, and the notification is read from Robolectric's service and
 * NotificationManager shadows.
 */
package com.callarel.myplayer.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.MediaBrowserCompat;

import androidx.media.MediaBrowserServiceCompat;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.notification.MediaNotification;
import app.player.PlayerTestBase;
import start.AppHost;

public class MusicPlayerTest extends PlayerTestBase {

    @Test
    public void whilePlayingTheServiceShowsAMediaNotificationWhoseButtonsAct() throws Exception {
        screen("SCREEN.BROWSER.REQUEST");
        // The instance AppHost created when the screen bound the service, so its notification is
        // the one the app posts.
        MusicPlayer service = (MusicPlayer) AppHost.services.get(MusicPlayer.class);
        MediaNotification notification = service.mediaNotification;
        js("PLAYER.SET_REPEAT(2); PLAYER.PLAY_TRACKS_WITHOUT_PLAYER([" + track("tone-a", "One") + "," + track("tone-b", "Two") + "], 0, false)");
        // The foreground notification only appears once playback is under way.
        assertTrue(until(() -> shadowOf(service).getLastForegroundNotification() != null, 20));
        // The id the service posts its foreground notification under.
        assertEquals(1019, shadowOf(service).getLastForegroundNotificationId());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("One", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Artist One", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Previous, play or pause, then next; the middle one is pause or play depending on the
        // state when the notification was built.
        assertEquals(3, n.actions.length);
        assertSame(notification.previousIntent, n.actions[0].actionIntent);
        assertTrue(n.actions[1].actionIntent == notification.pauseIntent || n.actions[1].actionIntent == notification.playIntent);
        assertSame(notification.nextIntent, n.actions[2].actionIntent);
        // Swiping the notification away sends the stop intent.
        assertSame(notification.stopIntent, n.deleteIntent);

        // Each send is delivered while until pumps the looper and services, so the checks wait for
        // the effect.
        notification.nextIntent.send();
        assertTrue(until(() -> "Two".equals(title()), 5));
        notification.previousIntent.send();
        assertTrue(until(() -> "One".equals(title()), 5));
        notification.pauseIntent.send();
        assertTrue(until(() -> facade().getPlaybackState() == 1, 5));
        notification.playIntent.send();
        assertTrue(until(() -> facade().isPlaying(), 5));
        notification.stopIntent.send();
        // A stop reaches state 4 and clears the notification's foreground flag.
        assertTrue(until(() -> facade().getPlaybackState() == 4 && !notification.isForeground, 5));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(activeNotifications(service).isEmpty());
    }

    @Test
    public void stateFourRemovesTheNotification() throws Exception {
        screen("SCREEN.BROWSER.REQUEST");
        MusicPlayer service = (MusicPlayer) AppHost.services.get(MusicPlayer.class);
        js("PLAYER.PLAY_TRACKS_WITHOUT_PLAYER([" + track("tone-a", "One") + "], 0, false)");
        // Waits until the notification is both in the foreground and posted.
        assertTrue(until(() -> service.mediaNotification.isForeground && !activeNotifications(service).isEmpty(), 20));
        js("PLAYER.STOP()");
        assertTrue(until(() -> !service.mediaNotification.isForeground, 5));
        assertTrue(activeNotifications(service).isEmpty());
        // No foreground notification may be left in place without its foreground having been
        // stopped.
        assertFalse(shadowOf(service).getLastForegroundNotification() != null && !shadowOf(service).isForegroundStopped());
    }

    @Test
    public void playerEventsReachTheScreensAndTheApplicationScreen() throws Exception {
        live.coconut.react567.TangramActivity podcasts = screen("SCREEN.PODCAST.REQUEST");
        podcasts.bridge.loadScreen("play_episode:tone-a");
        // the first event starts loading the APPLICATION screen, which hears the events from then on
        assertTrue(until(() -> logged("PlayerStateChange") && facade().getPlaybackState() == 1, 20));
        podcasts.bridge.loadScreen("play_episode:tone-b");
        for (String event : new String[]{"PlayerStateChange", "PlayerMetadataChange", "DurationChange", "PlayerQueueChange"}) {
            // Each event must be logged both with the podcast_ prefix by the podcast screen and
            // without it by the APPLICATION screen.
            assertTrue(event, until(() -> logged("podcast_" + event) && logged(event), 20));
        }
    }

    @Test
    public void aMediaBrowserClientConnectsAndGetsTheSessionToken() throws Exception {
        // No screen is opened here; the service already exists in AppHost.
        MusicPlayer service = (MusicPlayer) AppHost.services.get(MusicPlayer.class);
        ComponentName name = new ComponentName(service, MusicPlayer.class);
        Intent browse = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name);
        // Points binds for the browser intent at the service's own binder, since Robolectric does
        // not bind services by itself.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(browse, name, service.onBind(browse));
        MediaBrowserCompat browser = new MediaBrowserCompat(service, name, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        assertTrue(until(browser::isConnected, 5));
        // The client gets the same session token the service holds.
        assertEquals(service.getSessionToken(), browser.getSessionToken());
    }

    private static List<Notification> activeNotifications(MusicPlayer service) {
        // Every notification posted through the NotificationManager, whether foreground or not.
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
