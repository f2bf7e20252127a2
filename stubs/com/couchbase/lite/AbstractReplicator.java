// Stand-in for Couchbase Lite: a plain declaration named only by the copied library internals in
// db/callbacks; it has no behaviour.
package com.couchbase.lite;

import com.couchbase.lite.internal.core.C4ReplicatorStatus;

public abstract class AbstractReplicator {
    public void c4StatusChanged(C4ReplicatorStatus status) {
        // This throws, whereas Couchbase Lite handles the status change.
        throw new UnsupportedOperationException("replication is not part of the Couchbase Lite stand-in");
    }
}
