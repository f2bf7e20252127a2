package app.api.request

import android.content.Context
import j.e0
import j.f_2
import j.g_2
import j.j0
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Hashtable

class HttpRequest(context: Context) {

    val httpClient: e0 = createHttpClient(CacheInterceptor(this))

    var activeCall: f_2? = null

    val cacheTimeTable: Hashtable<String, Int> = Hashtable()

    class HttpCallback(request: HttpRequest,
                       val listener: (HttpRequest, Exception?, Any?) -> Unit
    ) : g_2 {

        var weakRequest: WeakReference<HttpRequest> = WeakReference(request)

        override fun onFailure(call: f_2, e: IOException) {

            if ((call as j.q0.g.e_2).g()) return
            listener(weakRequest.get()!!, e, null)
        }

        override fun onResponse(call: f_2, response: j0) {

            if ((call as j.q0.g.e_2).g()) return

            val code = response.p
            if (code in 200..299) {

                val body = response.s!!.m()
                listener(weakRequest.get()!!, null, body)

            } else {

                val error = Exception("${"Get error http response from server. [POST]"}HTTPS Code:${response.p}")
                listener(weakRequest.get()!!, error, null)
            }
        }
    }
}
