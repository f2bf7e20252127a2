package db.callbacks;

import com.couchbase.lite.DatabaseChange;
import com.couchbase.lite.DatabaseChangeListener;

/**
 * Forwards a database change to its listener.
 */
public final class DatabaseChangeDispatch {
    public static void notifyChanged(DatabaseChangeListener listener, Object change) {
        // change must be a DatabaseChange, or the cast throws ClassCastException.
        listener.changed((DatabaseChange) change);
    }
}
