// Stand-in for Couchbase Lite: QueryBuilder.select(...), to be given a data source.
package com.couchbase.lite;

import java.util.Collections;

public final class Select extends BuiltQuery {
    Select(SelectResult[] results) {
        super(listOf(results, "select results"), null, null, Collections.<Ordering>emptyList());
    }

    public From from(DataSource dataSource) {
        if (dataSource == null) throw new IllegalArgumentException("data source is null");
        return new From(select, dataSource);
    }
}
