// Stand-in for Couchbase Lite: superclass of Database. The two members here are only named by the
// copied library internals in db/callbacks and are declarations without behaviour.
package com.couchbase.lite;

public abstract class AbstractDatabase {
    AbstractDatabase() {
    }

    public void scheduleOnPostNotificationExecutor(Runnable task, long delayMs) {
        // This throws, whereas Couchbase Lite schedules the task after the delay.
        throw new UnsupportedOperationException("not part of the Couchbase Lite stand-in");
    }

    public void postDatabaseChanged() {
        throw new UnsupportedOperationException("not part of the Couchbase Lite stand-in");
    }
}
