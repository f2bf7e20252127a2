// Stand-in for Couchbase Lite: a plain declaration named only by the copied library internals in
// db/callbacks; it has no behaviour.
package com.couchbase.lite.internal.core;

public interface C4DatabaseObserverListener {
    void callback(C4DatabaseObserver observer, Object context);
}
