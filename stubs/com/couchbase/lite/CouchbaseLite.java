// Stand-in for Couchbase Lite (com.couchbase.lite), which no registry serves for the JVM build:
// a small document store written for this app. init remembers the context whose files folder
// holds the databases.
package com.couchbase.lite;

import android.content.Context;

import java.io.File;

public final class CouchbaseLite {
    private static volatile Context context;

    private CouchbaseLite() {
    }

    /**
     * Only remembers the context, while Couchbase Lite's init also loads its native library.
     */
    public static void init(Context ctx) {
        if (ctx == null) throw new IllegalArgumentException("context is null");
        Context app = ctx.getApplicationContext();
        context = (app != null) ? app : ctx;
    }

    /** The default database folder: the remembered context's files folder. */
    static File defaultDirectory() {
        Context c = context;
        if (c == null) throw new IllegalStateException("CouchbaseLite.init(Context) has not been called");
        return c.getFilesDir();
    }
}
