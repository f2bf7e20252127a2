/*
 * Receives the single result of a request, typed to its response class.
 */
package app.api.request

interface Callback<P : FetchResult> {

    fun onResult(result: P)
}
