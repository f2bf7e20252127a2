package app.api.request

import android.content.Context
import live.coconut.Application
import live.coconut.api.core.NSDictionary
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.io.File

/** The application object (its handler, or as a Context). */
fun app(): Application = Application.instance

/** The application context. */
fun appContext(): Context = Application.instance

/**
 * Parses the JSON text of an object into an NSDictionary whose nested objects are NSDictionary and
 * arrays are ArrayList; null when the text is not a JSON object.
 */
fun parseJsonObject(text: String): NSDictionary? {
    return try {
        toDictionary(JSONObject(text))
    } catch (e: JSONException) {
        null
    }
}

private fun toDictionary(json: JSONObject): NSDictionary {
    val dictionary = NSDictionary()
    val keys = json.keys()
    while (keys.hasNext()) {
        val key = keys.next()
        // a JSON null stays as a key holding null
        @Suppress("UNCHECKED_CAST")
        (dictionary as MutableMap<String, Any?>)[key] = toValue(json.opt(key))
    }
    return dictionary
}

private fun toValue(value: Any?): Any? = when (value) {
    is JSONObject -> toDictionary(value)
    is JSONArray -> ArrayList<Any?>().also { list -> for (i in 0 until value.length()) list.add(toValue(value.opt(i))) }
    JSONObject.NULL -> null
    else -> value
}

/**
 * The app's OkHttp client: the interceptor runs on the network responses (so the Cache-Control it
 * writes is what the disk cache under the app's cache folder keeps).
 */
fun createHttpClient(interceptor: Interceptor): OkHttpClient {
    return OkHttpClient.Builder()
        .addNetworkInterceptor(interceptor)
        .cache(Cache(File(appContext().cacheDir, "http"), 10L * 1024 * 1024))
        .build()
}
