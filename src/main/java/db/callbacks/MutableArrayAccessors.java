/*
 * Returns nested values typed as the base ArrayInterface and DictionaryInterface; index bounds and
 * type mismatches are left to the array itself.
 */
package db.callbacks;

import com.couchbase.lite.ArrayInterface;
import com.couchbase.lite.DictionaryInterface;
import com.couchbase.lite.MutableArrayInterface;

// Static accessors delegating to a MutableArrayInterface.
public final class MutableArrayAccessors {
    public static ArrayInterface getArray(MutableArrayInterface array, int index) {
        return array.getArray(index);
    }

    public static DictionaryInterface getDictionary(MutableArrayInterface array, int index) {
        return array.getDictionary(index);
    }
}
