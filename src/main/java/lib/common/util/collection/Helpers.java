package lib.common.util.collection;

import java.util.HashMap;

/** Collection helpers. */
public final class Helpers {
    private Helpers() {
    }

    /** A new mutable map holding one entry, e.g. the {screenId: id} parameters of a screen request. */
    public static HashMap<String, Object> mapOf(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
