package app.api.request

import live.coconut.api.core.NSDictionary

/**
 * One answer of a request: the script's `code`, the error (null when none), the answer's
 * `content` dictionary and the raw text the script sent back. Java reads the fields directly.
 */
open class FetchResult(@JvmField val code: Int,
                       @JvmField val error: Exception?,
                       @JvmField val data: NSDictionary?,
                       @JvmField val message: String?)
