package app.billing.purchase

import android.content.Context
import android.content.SharedPreferences
import app.api.request.HttpRequest
import live.coconut.Application
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.liquidplayer.javascript.JSContext
import org.liquidplayer.javascript.JSFunction

/**
 * "SYSTEM": HTTP for scripts, and the app's config preferences (the install referrer is kept there
 * under "DSP_NDDTD"; the player screens read NATIVE_ADS_NET, its ad keys and AUDIO). An HTTP answer
 * reaches the script's callback as JSON text on the JS thread, {"content": body} or
 * {"error": message, "code": 999} (see ResultCallbackTask).
 */
class SystemBridge(context: JSContext) : BaseModule(context, SystemBridge::class.java, "SYSTEM") {

    /**
     * Where a request's answer goes: callback gets the JSON text; dataProcessBlock, when set, turns
     * the response body into the content first.
     */
    class ResponseListener(val callback: (String) -> Unit,
                           val dataProcessBlock: ((String?) -> Any?)? = null)

    // One client for this engine's requests, made on first use
    private val httpRequest by lazy { HttpRequest(Application.instance) }

    /**
     * GETs url, or POSTs body (as contentType, JSON by default) when body is given; callback gets
     * the answer. Without a url the callback gets the error at once.
     */
    @Suppress("FunctionName")
    fun REQUEST(url: String?, body: String?, contentType: String?, callback: JSFunction?) {
        val listener = ResponseListener({ json -> callback?.call(null, json) })
        val worker = Application.instance.handler
        val request = try {
            val builder = Request.Builder().url(url ?: throw IllegalArgumentException("No url"))
            if (body != null) {
                builder.post(body.toRequestBody((contentType ?: "application/json").toMediaTypeOrNull()))
            }
            builder.build()
        } catch (e: IllegalArgumentException) {
            ResultCallbackTask(listener, e, null).run()
            return
        }
        val http = httpRequest
        val call = http.httpClient.newCall(request)
        http.activeCall = call
        call.enqueue(HttpRequest.HttpCallback(http) { _, error, result ->
            worker.post(ResultCallbackTask(listener, error, result))
        })
    }

    /** The config preference stored under key as text, or null. */
    @Suppress("FunctionName")
    fun CONFIG(key: String?): String? = if (key == null) null else configPreferences.all[key]?.toString()

    /** Stores a config preference from a script: a number as an int, anything else as text. */
    @Suppress("FunctionName")
    fun SET_CONFIG(key: String, value: Any?) {
        configPreferences.edit().apply {
            if (value is Number) putInt(key, value.toInt()) else putString(key, value?.toString())
            apply()
        }
    }

    companion object {
        /**
         * The app's config preferences ("CCCONFIG"), shared by every engine, the referrer reader and
         * the player screens.
         */
        @JvmStatic
        val configPreferences: SharedPreferences
            get() = Application.instance.getSharedPreferences("CCCONFIG", Context.MODE_PRIVATE)
    }
}
