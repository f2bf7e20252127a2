// Stand-in for Couchbase Lite: one row of a query. For SelectResult.all() its one column is named
// after the database and holds the document's properties as a map, as Couchbase Lite does; a
// selected property is named after it, Meta.id is named "id".
package com.couchbase.lite;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Only getString(int) and toMap, while Couchbase Lite's Result also has getValue,
 * getString(String), count and other typed getters.
 */
public final class Result {
    private final List<String> keys;
    private final List<Object> values;

    Result(List<String> keys, List<Object> values) {
        this.keys = keys;
        this.values = values;
    }

    /** The column at index if it is a string, else null. */
    public String getString(int index) {
        Object v = values.get(index);
        return (v instanceof String) ? (String) v : null;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keys.size(); i++) map.put(keys.get(i), Values.copy(values.get(i)));
        return map;
    }

    @Override
    public String toString() {
        return "Result" + toMap();
    }
}
