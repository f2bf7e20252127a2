/*
 * Returns nested values typed as the base ArrayInterface and DictionaryInterface; missing keys and
 * type mismatches are handled entirely by the dictionary.
 */
package db.callbacks;

import com.couchbase.lite.ArrayInterface;
import com.couchbase.lite.DictionaryInterface;
import com.couchbase.lite.MutableDictionaryInterface;

/**
 * Static accessors delegating to a MutableDictionaryInterface.
 */
public final class MutableDictionaryAccessors {
    public static ArrayInterface getArray(MutableDictionaryInterface dictionary, String key) {
        return dictionary.getArray(key);
    }

    public static DictionaryInterface getDictionary(MutableDictionaryInterface dictionary, String key) {
        return dictionary.getDictionary(key);
    }
}
