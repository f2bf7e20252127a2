// Stand-in for Couchbase Lite: a query that can be run.
package com.couchbase.lite;

/**
 * Only execute, while Couchbase Lite's Query also has addChangeListener, explain and parameters.
 */
public interface Query {
    ResultSet execute() throws CouchbaseLiteException;
}
