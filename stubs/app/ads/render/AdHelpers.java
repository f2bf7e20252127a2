// Stand-in for a Google Mobile Ads internal that only the unused copies in
// src/main/java/app/ads/render use: a plain declaration, no library logic.
package app.ads.render;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class AdHelpers {
    /** A future already holding value. */
    public static <T> AdFuture<T> immediateFuture(T value) {
        ResultFuture<T> future = new ResultFuture<>();
        future.set(value);
        return future;
    }

    /** Stand-in: the signal statistics are not kept. */
    public static int getStatisticCount(SQLiteDatabase database, int statistic) {
        throw new UnsupportedOperationException("offline signals not available");
    }

    /** Stand-in: the signal statistics are not kept. */
    public static Cursor queryStatistic(SQLiteDatabase database, int statistic) {
        throw new UnsupportedOperationException("offline signals not available");
    }
}
