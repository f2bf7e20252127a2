/*
 * Owns an OkHttp client built with a CacheInterceptor that points back at this object, plus the
 * per-path cache times that interceptor reads. HttpCallback turns OkHttp's callback into a single
 * listener call.
 */
package app.api.request

import android.content.Context
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Hashtable

class HttpRequest(context: Context) {

    val httpClient: OkHttpClient = createHttpClient(CacheInterceptor(this))

    var activeCall: Call? = null

    val cacheTimeTable: Hashtable<String, Int> = Hashtable()

    class HttpCallback(request: HttpRequest,
                       val listener: (HttpRequest, Exception?, Any?) -> Unit
    ) : Callback {

        // The request is held weakly so that a pending call does not keep it alive.
        var weakRequest: WeakReference<HttpRequest> = WeakReference(request)

        override fun onFailure(call: Call, e: IOException) {

            if (call.isCanceled()) return
            listener(weakRequest.get()!!, e, null)
        }

        override fun onResponse(call: Call, response: Response) {

            if (call.isCanceled()) return

            val code = response.code
            // Only 2xx statuses deliver the body string; any other status closes the response and
            // reports an exception that names the status code.
            if (code in 200..299) {

                val body = response.body!!.string()
                listener(weakRequest.get()!!, null, body)

            } else {

                response.close()
                val error = Exception("${"Get error http response from server. [POST]"}HTTPS Code:${response.code}")
                listener(weakRequest.get()!!, error, null)
            }
        }
    }
}
