// Stand-in for Couchbase Lite: the read side that Document and Dictionary share (not a Couchbase
// class). Getters hand out copies; a missing or differently typed value reads as null (or 0).
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Only getKeys, getValue, getString, getLong, getDictionary and toMap, while Couchbase Lite's
 * Document and Dictionary also offer getInt, getBoolean, getArray, count and contains.
 */
abstract class PropertyMap {
    final Map<String, Object> data;

    PropertyMap(Map<String, Object> data) {
        this.data = data;
    }

    public List<String> getKeys() {
        return new ArrayList<>(data.keySet());
    }

    public Object getValue(String key) {
        return Values.copy(data.get(key));
    }

    public String getString(String key) {
        Object v = data.get(key);
        return (v instanceof String) ? (String) v : null;
    }

    public long getLong(String key) {
        Object v = data.get(key);
        return (v instanceof Number) ? ((Number) v).longValue() : 0L;
    }

    @SuppressWarnings("unchecked")
    public Dictionary getDictionary(String key) {
        Object v = data.get(key);
        return (v instanceof Map) ? new Dictionary(Values.copyMap((Map<String, Object>) v)) : null;
    }

    public Map<String, Object> toMap() {
        return Values.copyMap(data);
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
