// Stand-in for Couchbase Lite: the state and the run of a built query (not a Couchbase class).
// Each builder step copies it; execute scans the database's documents, keeps those the where
// expression makes true, sorts them by the orderings (ties by document id) and picks the columns.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

abstract class BuiltQuery implements Query {
    final List<SelectResult> select;
    final DataSource from;
    final Expression where;
    final List<Ordering> orderings;

    BuiltQuery(List<SelectResult> select, DataSource from, Expression where, List<Ordering> orderings) {
        this.select = select;
        this.from = from;
        this.where = where;
        this.orderings = orderings;
    }

    static <T> List<T> listOf(T[] items, String what) {
        if (items == null) throw new IllegalArgumentException(what + " is null");
        for (T t : items) if (t == null) throw new IllegalArgumentException(what + " contains null");
        return Collections.unmodifiableList(new ArrayList<>(Arrays.asList(items)));
    }

    @Override
    public ResultSet execute() throws CouchbaseLiteException {
        if (from == null) throw new IllegalStateException("query has no data source");
        List<Document> docs = new ArrayList<>();
        for (Document d : from.database.allDocuments()) {
            if (where == null || Boolean.TRUE.equals(where.evaluate(d.id, d.data))) docs.add(d);
        }
        if (!orderings.isEmpty()) {
            Collections.sort(docs, new Comparator<Document>() { // stable: ties keep id order
                @Override
                public int compare(Document a, Document b) {
                    for (Ordering o : orderings) {
                        int c = Ordering.compareValues(o.expression.evaluate(a.id, a.data), o.expression.evaluate(b.id, b.data));
                        if (c != 0) return o.descending ? -c : c;
                    }
                    return 0;
                }
            });
        }
        List<Result> rows = new ArrayList<>();
        for (Document d : docs) {
            List<String> keys = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            for (int i = 0; i < select.size(); i++) {
                Expression e = select.get(i).expression;
                if (e == null) {
                    keys.add(from.database.name);
                    values.add(Values.copy(d.data));
                } else {
                    String name = e.columnName();
                    keys.add(name != null ? name : "$" + (i + 1));
                    values.add(Values.copy(e.evaluate(d.id, d.data)));
                }
            }
            rows.add(new Result(keys, values));
        }
        return new ResultSet(rows);
    }
}
