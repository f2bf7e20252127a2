// Stand-in for Couchbase Lite: the query expressions the app builds (a document property, a
// string constant, equalTo, and) evaluated against one document at a time.
package com.couchbase.lite;

import java.util.Map;

/**
 * Only property, string, equalTo and and; Couchbase Lite's Expression also has or, not,
 * comparisons, arithmetic, like and value constants.
 */
public abstract class Expression {
    Expression() {
    }

    /** The value for one document; null stands for missing. */
    abstract Object evaluate(String id, Map<String, Object> properties);

    /** Name of the result column this expression gives when selected. */
    String columnName() {
        return null;
    }

    public static Expression property(final String name) {
        if (name == null) throw new IllegalArgumentException("property name is null");
        return new Expression() {
            @Override
            Object evaluate(String id, Map<String, Object> properties) {
                return properties.get(name);
            }

            @Override
            String columnName() {
                return name;
            }
        };
    }

    public static Expression string(final String value) {
        return new Expression() {
            @Override
            Object evaluate(String id, Map<String, Object> properties) {
                return value;
            }
        };
    }

    public Expression equalTo(final Expression other) {
        if (other == null) throw new IllegalArgumentException("expression is null");
        final Expression self = this;
        return new Expression() {
            @Override
            Object evaluate(String id, Map<String, Object> properties) {
                Object a = self.evaluate(id, properties);
                Object b = other.evaluate(id, properties);
                if (a == null || b == null) return null;
                if (a instanceof Number && b instanceof Number) return Ordering.compareValues(a, b) == 0;
                return a.equals(b);
            }
        };
    }

    public Expression and(final Expression other) {
        if (other == null) throw new IllegalArgumentException("expression is null");
        final Expression self = this;
        return new Expression() {
            @Override
            Object evaluate(String id, Map<String, Object> properties) {
                return Boolean.TRUE.equals(self.evaluate(id, properties))
                        && Boolean.TRUE.equals(other.evaluate(id, properties));
            }
        };
    }
}
