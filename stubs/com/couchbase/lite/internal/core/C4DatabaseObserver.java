// Stand-in for Couchbase Lite: a plain declaration named only by the copied library internals in
// db/callbacks; it has no behaviour.
package com.couchbase.lite.internal.core;

public final class C4DatabaseObserver {
    private C4DatabaseObserver() {
    }
}
