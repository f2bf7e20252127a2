// Stand-in for Couchbase Lite: the rows of one query run. allResults() hands out the rows not
// yet taken, so a second call gives an empty list, as in Couchbase Lite.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;

/**
 * Not Iterable and no next(), unlike Couchbase Lite's ResultSet.
 */
public final class ResultSet {
    private final List<Result> rows;
    private int taken;

    ResultSet(List<Result> rows) {
        this.rows = rows;
    }

    public synchronized List<Result> allResults() {
        List<Result> rest = new ArrayList<>(rows.subList(taken, rows.size()));
        taken = rows.size();
        return rest;
    }
}
