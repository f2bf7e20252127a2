// Stand-in for Couchbase Lite: a sorted query.
package com.couchbase.lite;

import java.util.List;

/**
 * Lacks limit(...), which Couchbase Lite's OrderBy offers.
 */
public final class OrderBy extends BuiltQuery {
    OrderBy(List<SelectResult> select, DataSource from, Expression where, List<Ordering> orderings) {
        super(select, from, where, orderings);
    }
}
