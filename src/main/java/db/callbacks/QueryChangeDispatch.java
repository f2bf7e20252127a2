package db.callbacks;

import com.couchbase.lite.QueryChange;
import com.couchbase.lite.QueryChangeListener;

/**
 * Forwards a query change to its listener.
 */
public final class QueryChangeDispatch {
    public static void notifyChanged(QueryChangeListener listener, Object change) {
        // change must be a QueryChange, or the cast throws ClassCastException.
        listener.changed((QueryChange) change);
    }
}
