// Stand-in for Couchbase Lite: a query with its data source, to be filtered with where(...).
package com.couchbase.lite;

import java.util.Collections;
import java.util.List;

/**
 * Offers only where(...), while Couchbase Lite's From also offers join, groupBy, orderBy and
 * limit.
 */
public final class From extends BuiltQuery {
    From(List<SelectResult> select, DataSource from) {
        super(select, from, null, Collections.<Ordering>emptyList());
    }

    public Where where(Expression expression) {
        if (expression == null) throw new IllegalArgumentException("expression is null");
        return new Where(select, from, expression);
    }
}
