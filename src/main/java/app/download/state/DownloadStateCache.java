package app.download.state;

import androidx.annotation.NonNull;

import b.h.b.c.d1.d0;
import b.h.b.c.d1.s;
import b.h.b.c.j1.n;

import com.google.android.exoplayer2.scheduler.Requirements;

import java.util.HashMap;

/**
 * Mirrors downloads into a map from manager callbacks; only a() and e() change it, and the other
 * callbacks are ignored.
 */
public class DownloadStateCache {
    public final d0 stateStore;
    @NonNull
    public final n.a dataSourceFactory;
    public final HashMap<String, b.h.b.c.d1.n> downloads;

    @NonNull
    public final s downloadManager;

    public DownloadStateCache(@NonNull s downloadManager, @NonNull n.a dataSourceFactory) {
        this.downloadManager = downloadManager;
        this.dataSourceFactory = dataSourceFactory;
        s.d stateDownloadListener = new s.d() {


            @Override
            public void f(s downloadManager) {

            }

            @Override
            public void a(s downloadManager, b.h.b.c.d1.n download) {
                // Keyed by download.a.l, so a repeated callback for the same key replaces the
                // earlier entry.
                DownloadStateCache.this.downloads.put(download.a.l, download);

            }


            @Override
            public void g(s downloadManager) {

            }

            @Override
            public void e(s downloadManager, b.h.b.c.d1.n download) {
                DownloadStateCache.this.downloads.remove(download.a.l);
            }

            @Override
            public void b(s s, boolean b1) {

            }

            @Override
            public void c(s s, boolean b1) {

            }

            @Override
            public void d(s s, Requirements requirements, int i) {

            }
        };

        downloadManager.f.add(stateDownloadListener);
        stateStore = this.downloadManager.c_3;
        // Starts empty and fills only from callbacks that arrive after construction.
        downloads = new HashMap<>();
    }


    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }
}
