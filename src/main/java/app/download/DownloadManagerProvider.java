/*
 * Builds, on first use, one shared set of offline-download objects: a database provider, a
 * never-evicting SimpleCache in the app's files directory, and an ExoPlayer DownloadManager whose
 * index is first seeded from legacy action files. getDownloadManager and getDownloadCache lock on
 * the provider and share one database provider and one cache. createDataSourceFactory reads media
 * back from that cache and uses HTTP as the fallback. getExoDownload wraps the manager and that
 * read factory in one static ExoDownloadManager.
 */
package app.download;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import ads.ExoDownloadManager;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.ActionFileUpgradeUtil;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.DefaultDownloaderFactory;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.io.IOException;

public class DownloadManagerProvider {
    public static DownloadManagerProvider instance;
    @NonNull
    public Context appContext;

    public File baseDir;
    public String userAgent;
    public Cache cache;
    public DatabaseProvider databaseProvider;

    public DownloadManager downloadManager;

    public DownloadNotificationHelper downloadNotificationHelper;

    public DownloadManagerProvider(@NonNull Context context) {
        // Keeps the application context rather than the caller's, because the singleton outlives
        // whatever first asked for it.
        appContext = context.getApplicationContext();
        // Falls back to "?" when the package lookup fails, so the user agent below is always
        // built.
        String versionName = "?";
        try {
            String packageName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keep "?" as the version
        }
        userAgent = "Safari/605.1.15" + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") " + "ExoPlayerLib/2.11.3";
    }

    @NonNull
    public static synchronized DownloadManagerProvider getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new DownloadManagerProvider(context);
        }
        return instance;
    }

    /**
     * The download state cache over the shared download manager, created on first use.
     */
    @NonNull
    public static synchronized ExoDownloadManager getExoDownload(@NonNull Context context) {
        // Checked under the class lock, so the wrapper is built once; building it also creates the
        // manager, its index and the cache if they do not exist yet.
        if (ExoDownloadManager.instance == null) {
            DownloadManagerProvider provider = getInstance(context);
            ExoDownloadManager.instance = new ExoDownloadManager(provider.getDownloadManager(), provider.createDataSourceFactory());
        }
        return ExoDownloadManager.instance;
    }

    public DataSource.Factory createDataSourceFactory() {
        DefaultDataSourceFactory upstream = new DefaultDataSourceFactory(appContext,
                new DefaultHttpDataSourceFactory(userAgent));
        Cache downloadCache = getDownloadCache();
        // Reads go to the download cache through FileDataSource and fall back to the upstream HTTP
        // factory; with a null sink factory nothing fetched is written to the cache, and
        // FLAG_IGNORE_CACHE_ON_ERROR bypasses the cache after a cache read error.
        return new CacheDataSourceFactory(
                downloadCache,
                upstream,
                new FileDataSource.Factory(),
                null,
                CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null, null);
    }

    public synchronized Cache getDownloadCache() {
        if (cache == null) {
            File downloadDirectory = getDownloadDirectory();
            // The cache sits in a "downloads" subfolder of the same directory that holds the
            // legacy action files read by upgradeActionFile.
            File cacheDirectory = new File(downloadDirectory, "downloads");
            // NoOpCacheEvictor never evicts, so downloaded content is not dropped as the cache
            // grows.
            NoOpCacheEvictor evictor = new NoOpCacheEvictor();
            // Shared with getDownloadManager, so the cache and the download index use one
            // database; whichever method runs first creates it.
            if (databaseProvider == null) {
                databaseProvider = new ExoDatabaseProvider(appContext);
            }
            cache = new SimpleCache(cacheDirectory, evictor, databaseProvider, null, false, false);
        }
        return cache;
    }

    public final File getDownloadDirectory() {
        if (baseDir == null) {
            // Prefers app-specific external storage and uses internal storage when
            // getExternalFilesDir returns null; the result is kept for later calls.
            baseDir = appContext.getExternalFilesDir(null);
            if (baseDir == null) {
                baseDir = appContext.getFilesDir();
            }
        }
        return baseDir;
    }

    public DownloadManager getDownloadManager() {
        // Same lock as getDownloadCache, so the nested call below re-enters it and the database
        // provider is created only once.
        synchronized (this) {
            if (downloadManager == null) {
                if (null == databaseProvider) {
                    databaseProvider = new ExoDatabaseProvider(appContext);
                }
                DefaultDownloadIndex downloadIndex = new DefaultDownloadIndex(databaseProvider);
                // Both legacy files are imported into the index before the manager is built, so it
                // starts with those downloads; entries from "tracked_actions" are added as
                // completed.
                upgradeActionFile("actions", downloadIndex, false);
                upgradeActionFile("tracked_actions",
                        /* downloadIndex= */ downloadIndex, /* addNewDownloadsAsCompleted= */ true);
                // The downloader writes into the same cache that createDataSourceFactory reads
                // from, fetching over HTTP with the shared user agent.
                downloadManager = new DownloadManager(appContext, downloadIndex, new DefaultDownloaderFactory(new CacheDataSource.Factory().setCache(this.getDownloadCache()).setUpstreamDataSourceFactory(new DefaultHttpDataSourceFactory(this.userAgent))
                ));
            }
        }

        return downloadManager;
    }

    public final void upgradeActionFile(
            String fileName, DefaultDownloadIndex downloadIndex, boolean addNewDownloadsAsCompleted) {
        try {
            // Imports the file's actions into the index and deletes the file; the fourth argument
            // asks for deletion even when the upgrade fails.
            ActionFileUpgradeUtil.upgradeAndDelete(
                    new File(getDownloadDirectory(), fileName),
                    null, downloadIndex, true, /* addNewDownloadsAsCompleted= */ addNewDownloadsAsCompleted);
        } catch (IOException e) {
            // A failed upgrade is only logged, so the download manager is still created with
            // whatever the index holds.
            Log.e("DemoApplication", "Failed to upgrade action file: " + fileName, e);
        }
    }
}
