/*
 * Bridges a native database observer: each callback schedules postDatabaseChanged on the
 * database's post-notification executor with zero delay rather than calling it directly.
 */
package db.callbacks;

import com.couchbase.lite.AbstractDatabase;
import com.couchbase.lite.internal.core.C4DatabaseObserver;
import com.couchbase.lite.internal.core.C4DatabaseObserverListener;

/**
 * Native database change callback.
 */
public final class DatabaseObserverCallback implements C4DatabaseObserverListener {
    public final AbstractDatabase database;

    public DatabaseObserverCallback(AbstractDatabase database) {
        this.database = database;
    }

    @Override
    public final void callback(C4DatabaseObserver observer, Object context) {
        AbstractDatabase database = this.database;
        // The observer and context arguments are not used.
        database.scheduleOnPostNotificationExecutor(() -> database.postDatabaseChanged(), 0L);
    }
}
