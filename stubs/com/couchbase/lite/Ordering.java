// Stand-in for Couchbase Lite: a sort key of a query. Ordering.property(name) sorts ascending;
// descending() turns it round. Values sort missing/null, booleans, numbers, strings, arrays, maps.
package com.couchbase.lite;

import java.util.List;
import java.util.Map;

public class Ordering {
    final Expression expression;
    final boolean descending;

    Ordering(Expression expression, boolean descending) {
        this.expression = expression;
        this.descending = descending;
    }

    public static SortOrder property(String name) {
        return new SortOrder(Expression.property(name));
    }

    public static final class SortOrder extends Ordering {
        SortOrder(Expression expression) {
            super(expression, false);
        }

        /**
         * Only descending() here, while Couchbase Lite's SortOrder also has ascending() and
         * Ordering also has expression(Expression).
         */
        public Ordering descending() {
            return new Ordering(expression, true);
        }
    }

    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        if (v instanceof List) return 4;
        if (v instanceof Map) return 5;
        return 6;
    }
}
