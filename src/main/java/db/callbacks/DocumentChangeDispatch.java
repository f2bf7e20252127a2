package db.callbacks;

import com.couchbase.lite.DocumentChange;
import com.couchbase.lite.DocumentChangeListener;

/**
 * Forwards a document change to its listener.
 */
public final class DocumentChangeDispatch {
    public static void notifyChanged(DocumentChangeListener listener, Object change) {
        // change must be a DocumentChange, or the cast throws ClassCastException.
        listener.changed((DocumentChange) change);
    }
}
