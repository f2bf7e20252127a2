/*
 * Passes the replicator a fixed status constructed with 0 rather than one read from the
 * replicator's own state.
 */
package db.callbacks;

import com.couchbase.lite.AbstractReplicator;
import com.couchbase.lite.internal.core.C4ReplicatorStatus;

/**
 * Dispatch a replicator status notification.
 */
public final class ReplicatorStatusTask implements Runnable {
    public final AbstractReplicator replicator;

    public ReplicatorStatusTask(AbstractReplicator replicator) {
        this.replicator = replicator;
    }

    @Override
    public final void run() {
        this.replicator.c4StatusChanged(new C4ReplicatorStatus(0));
    }
}
