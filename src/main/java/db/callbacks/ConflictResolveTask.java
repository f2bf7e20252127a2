/*
 * Packs a database, resolver, document id and completion consumer into a Runnable, so the
 * resolution can be started by anything that runs tasks.
 */
package db.callbacks;

import com.couchbase.lite.ConflictResolver;
import com.couchbase.lite.Database;
import com.couchbase.lite.utils.Fn;

/**
 * Resolves a replication conflict for one document.
 */
public final class ConflictResolveTask implements Runnable {
    public final Database database;
    public final ConflictResolver resolver;
    public final String docId;
    public final Fn.Consumer consumer;

    public ConflictResolveTask(Database database, ConflictResolver resolver, String docId, Fn.Consumer consumer) {
        this.database = database;
        this.resolver = resolver;
        this.docId = docId;
        this.consumer = consumer;
    }

    @Override
    public final void run() {
        // Nothing is caught here; any exception from the resolve call reaches whoever runs the
        // task.
        this.database.resolveReplicationConflict(this.resolver, this.docId, this.consumer);
    }
}
