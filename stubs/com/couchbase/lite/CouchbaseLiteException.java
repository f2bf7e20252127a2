// Stand-in for Couchbase Lite: the checked exception of the store's disk operations.
package com.couchbase.lite;

/**
 * Carries no error code or domain, unlike Couchbase Lite's exception.
 */
public class CouchbaseLiteException extends Exception {
    private static final long serialVersionUID = 1L;

    public CouchbaseLiteException(String message) {
        super(message);
    }

    public CouchbaseLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
