/*
 * Keeps an in-memory map of downloads keyed by request id. The map is fed by a listener that the
 * constructor registers on the given DownloadManager. The object also holds that manager's
 * download index and a data source factory.
 */
package app.download.state;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;

import com.google.android.exoplayer2.scheduler.Requirements;

import java.util.HashMap;

/**
 * Mirrors downloads into a map from manager callbacks; only onDownloadChanged and
 * onDownloadRemoved change it, and the other
 * callbacks are ignored.
 */
public class DownloadStateCache {
    /**
     * Taken from the manager; unlike the map, it also holds downloads that were stored before this
     * object existed.
     */
    public final DownloadIndex stateStore;
    @NonNull
    public final DataSource.Factory dataSourceFactory;
    /**
     * Starts empty and is never filled from the index, so it holds only downloads that changed
     * after construction and have not been removed since.
     */
    public final HashMap<String, Download> downloads;

    @NonNull
    public final DownloadManager downloadManager;

    public DownloadStateCache(@NonNull DownloadManager downloadManager, @NonNull DataSource.Factory dataSourceFactory) {
        this.downloadManager = downloadManager;
        this.dataSourceFactory = dataSourceFactory;
        // The manager calls this listener for every download state change and every removal once
        // it is registered below.
        DownloadManager.Listener stateDownloadListener = new DownloadManager.Listener() {


            @Override
            public void onInitialized(DownloadManager downloadManager) {

            }

            @Override
            public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
                // Keyed by download.request.id, so a repeated callback for the same key replaces the
                // earlier entry.
                DownloadStateCache.this.downloads.put(download.request.id, download);

            }


            @Override
            public void onIdle(DownloadManager downloadManager) {

            }

            @Override
            public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
                // Removing an id that the map never held changes nothing.
                DownloadStateCache.this.downloads.remove(download.request.id);
            }

            @Override
            public void onDownloadsPausedChanged(DownloadManager downloadManager, boolean downloadsPaused) {

            }

            @Override
            public void onWaitingForRequirementsChanged(DownloadManager downloadManager, boolean waitingForRequirements) {

            }

            @Override
            public void onRequirementsStateChanged(DownloadManager downloadManager, Requirements requirements, int notMetRequirements) {

            }
        };

        // From here on every change the manager reports updates the map.
        downloadManager.addListener(stateDownloadListener);
        stateStore = this.downloadManager.getDownloadIndex();
        downloads = new HashMap<>();
    }


    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }
}
