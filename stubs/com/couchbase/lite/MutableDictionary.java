// Stand-in for Couchbase Lite: a dictionary built from a caller's map (copied on construction).
package com.couchbase.lite;

import java.util.Map;

public final class MutableDictionary extends Dictionary {
    /**
     * Only this map constructor and no setters, while Couchbase Lite's MutableDictionary also has
     * a no-argument constructor and setValue-style setters.
     */
    public MutableDictionary(Map<String, Object> data) {
        super(Values.normalizeMap(data));
    }
}
