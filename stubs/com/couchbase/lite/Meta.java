// Stand-in for Couchbase Lite: document metadata in queries; Meta.id is the document id.
package com.couchbase.lite;

import java.util.Map;

/**
 * Only id, while Couchbase Lite's Meta also has sequence, revisionID, deleted and expiration.
 */
public final class Meta {
    private Meta() {
    }

    public static final Expression id = new Expression() {
        @Override
        Object evaluate(String docId, Map<String, Object> properties) {
            return docId;
        }

        @Override
        String columnName() {
            return "id";
        }
    };
}
