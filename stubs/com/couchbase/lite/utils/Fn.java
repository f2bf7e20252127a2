// Stand-in for Couchbase Lite: a plain declaration named only by the copied library internals in
// db/callbacks; it has no behaviour.
package com.couchbase.lite.utils;

public final class Fn {
    private Fn() {
    }

    /**
     * Declares no accept method, unlike the library's Consumer.
     */
    public interface Consumer<T> {
    }
}
