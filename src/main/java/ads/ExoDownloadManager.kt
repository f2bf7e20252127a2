package ads

import app.download.state.DownloadStateCache
import b.h.b.c.d1.s
import b.h.b.c.j1.n.a

class ExoDownloadManager(
        downloadManager: s,
        dataSourceFactory: a
) : DownloadStateCache(downloadManager, dataSourceFactory) {

    companion object {
        /**
         * Starts null, so readers must handle it being unset.
         */
        var instance: ExoDownloadManager? = null
    }
}
