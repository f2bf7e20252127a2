/*
 * Bridges a native document observer: each callback treats its context as a DocumentChangeNotifier
 * and schedules that notifier's postChange on the database's post-notification executor with zero
 * delay.
 */
package db.callbacks;

import com.couchbase.lite.AbstractDatabase;
import com.couchbase.lite.Database;
import com.couchbase.lite.DocumentChangeNotifier;
import com.couchbase.lite.internal.core.C4DocumentObserver;
import com.couchbase.lite.internal.core.C4DocumentObserverListener;

/**
 * Native document change callback.
 */
public final class DocumentObserverCallback implements C4DocumentObserverListener {
    public final Database database;

    public DocumentObserverCallback(Database database) {
        this.database = database;
    }

    @Override
    public final void callback(C4DocumentObserver observer, String docId, long sequence, Object context) {
        AbstractDatabase database = this.database;
        // The context must be a DocumentChangeNotifier or the cast throws; docId and sequence are
        // not used.
        DocumentChangeNotifier notifier = (DocumentChangeNotifier) context;

        database.scheduleOnPostNotificationExecutor(() -> notifier.postChange(), 0L);
    }
}
