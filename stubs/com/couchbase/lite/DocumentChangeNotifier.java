// Stand-in for Couchbase Lite: a plain declaration named only by the copied library internals in
// db/callbacks; it has no behaviour.
package com.couchbase.lite;

public final class DocumentChangeNotifier {
    private DocumentChangeNotifier() {
    }

    public void postChange() {
        throw new UnsupportedOperationException("not part of the Couchbase Lite stand-in");
    }
}
