package app.download;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import app.util.AppUtils;
import b.h.b.c.d1.l_2;
import b.h.b.c.d1.m;
import b.h.b.c.d1.s;
import b.h.b.c.d1.x;
import b.h.b.c.j1.n;
import b.h.b.c.j1.n0.c;
import b.h.b.c.j1.n0.g_2;
import b.h.b.c.j1.u;
import b.h.b.c.j1.w;
import b.h.b.c.j1.z;

import java.io.File;
import java.io.IOException;

/**
 * Builds the cache, database provider and download manager lazily, once per instance, and shares
 * one instance via getInstance.
 */
public class DownloadManagerProvider {
    public static DownloadManagerProvider instance;
    @NonNull
    public Context appContext;

    public File baseDir;
    public String userAgent;
    public b.h.b.c.j1.n0.c cache;
    public b.h.b.c.x0.b_2 databaseProvider;

    public s downloadManager;

    public b.h.b.c.i1.b_2 upstreamFactory;

    public DownloadManagerProvider(@NonNull Context context) {
        // Only the application context is kept, so the shared instance does not hold on to
        // whichever Activity or Service was passed in.
        appContext = context.getApplicationContext();
        String versionName = "?";
        try {
            String packageName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keep "?" as the version
        }
        // Ends in the app's versionName, or "?" when the package lookup fails. For example,
        // version "1.2" on Android 10 gives "Safari/605.1.15/1.2 (Linux;Android 10)
        // ExoPlayerLib/2.11.3".
        userAgent = "Safari/605.1.15" + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") " + "ExoPlayerLib/2.11.3";
    }

    @NonNull
    public static synchronized DownloadManagerProvider getInstance(@NonNull Context context) {
        // Only the first caller's context is used; later calls return the same instance.
        if (instance == null) {
            instance = new DownloadManagerProvider(context);
        }
        return instance;
    }

    public n.a createDataSourceFactory() {
        u upstream = new u(appContext,
                new w(userAgent));
        c downloadCache = getDownloadCache();
        return new g_2(
                downloadCache,
                upstream,
                new z.a(),
                null,
                2, null, null);
    }

    /**
     * Locks the same monitor as getDownloadManager, so databaseProvider is created at most once
     * between them.
     */
    public synchronized c getDownloadCache() {
        if (cache == null) {
            File downloadDirectory = getDownloadDirectory();
            File cacheDirectory = new File(downloadDirectory, "downloads");
            b.h.b.c.j1.n0.u evictor = new b.h.b.c.j1.n0.u();
            if (databaseProvider == null) {
                databaseProvider = new b.h.b.c.x0.c(appContext);
            }
            cache = new b.h.b.c.j1.n0.w(cacheDirectory, evictor, databaseProvider, null, false, false);
        }
        return cache;
    }

    public final File getDownloadDirectory() {
        if (baseDir == null) {
            // getExternalFilesDir returns null when shared storage is unavailable; the internal
            // files dir is used then.
            baseDir = appContext.getExternalFilesDir(null);
            if (baseDir == null) {
                baseDir = appContext.getFilesDir();
            }
        }
        return baseDir;
    }

    public s getDownloadManager() {
        synchronized (this) {
            if (downloadManager == null) {
                if (null == databaseProvider) {
                    databaseProvider = new b.h.b.c.x0.c(appContext);
                }
                l_2 downloadIndex = new l_2(databaseProvider);
                // Both action files are upgraded into the index before the manager is built from
                // it; entries from "tracked_actions" are added as completed.
                upgradeActionFile("actions", downloadIndex, false);
                upgradeActionFile("tracked_actions",
                        /* downloadIndex= */ downloadIndex, /* addNewDownloadsAsCompleted= */ true);
                downloadManager = new s(appContext, downloadIndex, new m(new x(this.getDownloadCache(), new w(this.userAgent))
                ));
            }
        }

        return downloadManager;
    }

    public final void upgradeActionFile(
            String fileName, l_2 downloadIndex, boolean addNewDownloadsAsCompleted) {
        try {
            AppUtils.upgradeAndDeleteActionFile(
                    new File(getDownloadDirectory(), fileName),
                    null, downloadIndex, true, /* addNewDownloadsAsCompleted= */ addNewDownloadsAsCompleted);
        } catch (IOException e) {
            // A failed upgrade is only logged; the download manager is still created.
            Log.e("DemoApplication", "Failed to upgrade action file: " + fileName, e);
        }
    }
}
