// Stand-in for Couchbase Lite: a filtered query, to be sorted with orderBy(...).
package com.couchbase.lite;

import java.util.Collections;
import java.util.List;

public final class Where extends BuiltQuery {
    Where(List<SelectResult> select, DataSource from, Expression where) {
        super(select, from, where, Collections.<Ordering>emptyList());
    }

    public OrderBy orderBy(Ordering... orderings) {
        return new OrderBy(select, from, where, listOf(orderings, "orderings"));
    }
}
