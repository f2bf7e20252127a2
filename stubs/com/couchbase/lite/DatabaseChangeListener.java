// Stand-in for Couchbase Lite: told after documents of a database were saved or deleted.
package com.couchbase.lite;

public interface DatabaseChangeListener {
    void changed(DatabaseChange change);
}
