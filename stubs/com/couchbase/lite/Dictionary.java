// Stand-in for Couchbase Lite: a read-only dictionary value of a document.
package com.couchbase.lite;

import java.util.Map;

public class Dictionary extends PropertyMap {
    Dictionary(Map<String, Object> data) {
        super(data);
    }
}
