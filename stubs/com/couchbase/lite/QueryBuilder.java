// Stand-in for Couchbase Lite: start of a query, select(...).from(...).where(...).orderBy(...).
package com.couchbase.lite;

public final class QueryBuilder {
    private QueryBuilder() {
    }

    /**
     * No selectDistinct, which Couchbase Lite's QueryBuilder offers.
     */
    public static Select select(SelectResult... results) {
        return new Select(results);
    }
}
