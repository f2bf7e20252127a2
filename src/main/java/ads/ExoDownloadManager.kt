/*
 * Gives DownloadStateCache a static instance slot, which starts null and which this class never
 * assigns; the class adds no behavior of its own.
 */
package ads

import app.download.state.DownloadStateCache
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DataSource

class ExoDownloadManager(
        downloadManager: DownloadManager,
        dataSourceFactory: DataSource.Factory
) : DownloadStateCache(downloadManager, dataSourceFactory) {

    companion object {
        @JvmField
        var instance: ExoDownloadManager? = null
    }
}
