// Stand-in for Couchbase Lite: a document as read from the store, an id and its properties.
package com.couchbase.lite;

import java.util.Map;

/**
 * Lacks getRevisionID and getSequence, which Couchbase Lite's Document offers.
 */
public class Document extends PropertyMap {
    final String id;

    Document(String id, Map<String, Object> data) {
        super(data);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public MutableDocument toMutable() {
        return new MutableDocument(id, Values.copyMap(data));
    }

    @Override
    public String toString() {
        return "Document{" + id + ", " + data + "}";
    }
}
