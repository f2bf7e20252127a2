// Stand-in for Couchbase Lite: a plain declaration named only by the copied library internals in
// db/callbacks; it has no behaviour.
package com.couchbase.lite;

/**
 * Only two getters, while Couchbase Lite's MutableArrayInterface also declares setters, adders and
 * removers.
 */
public interface MutableArrayInterface extends ArrayInterface {
    ArrayInterface getArray(int index);

    DictionaryInterface getDictionary(int index);
}
