// Stand-in for Couchbase Lite: the ids of the documents one save, delete or batch changed.
package com.couchbase.lite;

import java.util.Collections;
import java.util.List;

/**
 * Keeps only the database name and has no getDatabase(), which Couchbase Lite's DatabaseChange
 * offers.
 */
public final class DatabaseChange {
    private final String databaseName;
    private final List<String> documentIDs;

    DatabaseChange(String databaseName, List<String> documentIDs) {
        this.databaseName = databaseName;
        this.documentIDs = Collections.unmodifiableList(documentIDs);
    }

    public List<String> getDocumentIDs() {
        return documentIDs;
    }

    @Override
    public String toString() {
        return "DatabaseChange{database=" + databaseName + ", documentIDs=" + documentIDs + "}";
    }
}
