// Stand-in for Couchbase Lite: a document to fill and save. Without an id it gets a random UUID.
package com.couchbase.lite;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class MutableDocument extends Document {
    public MutableDocument() {
        this(null);
    }

    public MutableDocument(String id) {
        this(id, new LinkedHashMap<String, Object>());
    }

    MutableDocument(String id, Map<String, Object> data) {
        super(id != null ? id : UUID.randomUUID().toString(), data);
    }

    /**
     * Only setString, setLong and setDictionary exist; Couchbase Lite's MutableDocument also has
     * setInt, setBoolean, setValue, setArray, setData and remove.
     */
    public MutableDocument setString(String key, String value) {
        return set(key, value);
    }

    public MutableDocument setLong(String key, long value) {
        return set(key, value);
    }

    public MutableDocument setDictionary(String key, Dictionary value) {
        return set(key, value);
    }

    private MutableDocument set(String key, Object value) {
        if (key == null) throw new IllegalArgumentException("key is null");
        data.put(key, Values.normalize(value));
        return this;
    }
}
