/*
 * Drives R567DownloadService through ExoPlayer's DownloadService intents and checks that the
 * DownloadStateCache from DownloadManagerProvider follows each step: queued while downloads are
 * paused, completed after resume, then gone from both its downloads map and its stateStore. Each
 * step waits on the cache before the next intent is sent.
 */
package app.download.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.callarel.myplayer.player.playback.exoplayer.download.R567DownloadService;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.util.MimeTypes;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.billing.purchase.DownloadBridgeTest;
import app.download.DownloadManagerProvider;
import server.ReplacementServer;
import start.AppTestBase;

/** The download state cache (ExoDownloadManager) follows the download manager as R567DownloadService runs it. */
public class DownloadStateCacheTest extends AppTestBase {
    @Test
    public void aDownloadIsAddedUpdatedAndRemoved() throws Exception {
        // The network is set up through DownloadBridgeTest's helper before any download is sent.
        DownloadBridgeTest.validatedNetwork();
        Context app = RuntimeEnvironment.getApplication();
        DownloadStateCache cache = DownloadManagerProvider.getExoDownload(app);
        // The provider gives the same instance on every call, so the cache read here is the one
        // the service updates.
        assertSame(cache, DownloadManagerProvider.getExoDownload(app));
        DownloadRequest request = new DownloadRequest.Builder("tone", Uri.parse(ReplacementServer.shared().mediaUrl("hls/demo.m3u8")))
                .setMimeType(MimeTypes.APPLICATION_M3U8).build();

        // Pausing before the add keeps the new download at STATE_QUEUED, so that state can be seen
        // before it starts running.
        DownloadService.sendPauseDownloads(app, R567DownloadService.class, false);
        DownloadService.sendAddDownload(app, R567DownloadService.class, request, false);
        assertTrue(DownloadBridgeTest.until(() -> cache.downloads.containsKey("tone"), 20));
        assertEquals(Download.STATE_QUEUED, cache.downloads.get("tone").state);

        DownloadService.sendResumeDownloads(app, R567DownloadService.class, false);
        // After resume the HLS download runs against the local server's playlist and must finish
        // with bytes written.
        assertTrue(DownloadBridgeTest.until(() -> cache.downloads.get("tone").state == Download.STATE_COMPLETED, 30));
        assertTrue(cache.downloads.get("tone").getBytesDownloaded() > 0);

        DownloadService.sendRemoveDownload(app, R567DownloadService.class, "tone", false);
        assertTrue(DownloadBridgeTest.until(() -> !cache.downloads.containsKey("tone"), 20));
        // The persisted store is empty too: its cursor has no first row.
        assertFalse(cache.stateStore.getDownloads().moveToNext());
    }
}
