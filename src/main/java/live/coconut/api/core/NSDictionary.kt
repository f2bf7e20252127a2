/*
 * Wraps parsed JSON as a HashMap with typed reads: getInt accepts a Number or numeric text and
 * truncates toward zero, getString turns any value into text, and getDictionary gives null for a
 * missing key or another type.
 */
package live.coconut.api.core

/**
 * A JSON object as a map (nested objects are NSDictionary, arrays are lists), with typed reads in
 * the manner of JSONObject: getInt throws when the key is missing or holds no number.
 */
class NSDictionary : HashMap<String, Any>() {

    fun getInt(key: String): Int {
        return when (val value = get(key)) {
            is Number -> value.toInt()
            is String -> value.toDouble().toInt()
            null -> throw NoSuchElementException("No value for $key")
            else -> throw ClassCastException("Value at $key is not a number: $value")
        }
    }

    fun getString(key: String): String? = get(key)?.toString()

    fun getDictionary(key: String): NSDictionary? = get(key) as? NSDictionary
}
