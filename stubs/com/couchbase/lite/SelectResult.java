// Stand-in for Couchbase Lite: one column of a query result, either the whole document (all())
// or one expression such as Meta.id.
package com.couchbase.lite;

/**
 * No as(alias) to rename a column, which Couchbase Lite's SelectResult.expression offers.
 */
public final class SelectResult {
    /** null means the whole document. */
    final Expression expression;

    private SelectResult(Expression expression) {
        this.expression = expression;
    }

    public static SelectResult all() {
        return new SelectResult(null);
    }

    public static SelectResult expression(Expression expression) {
        if (expression == null) throw new IllegalArgumentException("expression is null");
        return new SelectResult(expression);
    }
}
