/*
 * Runs a named command through downloaded script text in an embedded JavaScript engine and turns
 * the script's answer into a typed response. execute first gets the script text from a shared
 * ScriptFetcher, then posts a JsCallTask to the application's worker handler. The script reports
 * back through a callback that builds a FetchResult, passes it through the subclass's
 * createResponse and records it as lastResponse. A watchdog posted on the main looper restarts the
 * worker if the task does not start in time.
 */
package app.api.request

import android.os.Handler
import android.os.Looper
import app.billing.purchase.BaseModule
import live.coconut.Application
import live.coconut.api.core.NSDictionary
import org.json.JSONObject

abstract class BaseRequest<P : FetchResult> constructor(val command: String) {

    val extras = HashMap<String, Any>()

    @JvmField
    val jsEngine = JsEngine()

    var lastResponse: FetchResult? = null

    fun registerModule(module: BaseModule) {
        jsEngine.exposeModule(module)
    }

    open fun execute(para: HashMap<String, Any>, callback: Callback<P>?) {

        // The fetcher is created lazily and shared by all requests.
        var fetcher = ScriptFetcher.sharedInstance
        if (fetcher == null) {
            fetcher = ScriptFetcher()
            ScriptFetcher.sharedInstance = fetcher
        }
        fetcher.fetch(this, false) { _, prelude ->

            if (prelude == null) {
                if (callback != null) {
                    // Without script text the caller gets a 4004 result at once and no script
                    // runs; with no callback nothing happens.
                    val response = createResponse(FetchResult(
                            4004,
                            Exception("Can not get the resource"),
                            null,
                            null))
                    lastResponse = response
                    callback.onResult(response)
                }
                return@fetch
            }

            val scriptCallback = object : Callback<FetchResult> {

                override fun onResult(response: FetchResult) {

                    if (callback != null) {

                        val result = createResponse(response)
                        lastResponse = result
                        callback.onResult(result)
                    }
                }
            }

            // JsCallTask registers the answer function as a JS global under this name, so each
            // scriptCallback object gets its own entry.
            val promiseName = "FINEDS_" + scriptCallback.hashCode()
            val onReceivedBlock: (Exception?, NSDictionary?, String) -> Unit = { err, data, body ->

                var response: FetchResult
                if (data != null) {

                    try {

                        // A data dictionary without a readable "code" yields 6000, and a null
                        // dictionary, which is what an error answer delivers, yields 6002.
                        val code = data.getInt("code")

                        response = FetchResult(code, err, data, body)

                    } catch (e: Exception) {

                        response = FetchResult(6000, e, data, body)
                    }
                } else {
                    response = FetchResult(6002, err, data, body)
                }

                scriptCallback.onResult(response)
            }

            // extras["oldApiResponse"] mirrors the data of the previous response and is removed
            // when there is none.
            val previousResponse = lastResponse
            if (previousResponse != null) {
                val previousData = previousResponse.data
                if (previousData != null) {
                    extras["oldApiResponse"] = previousData
                } else {
                    extras.remove("oldApiResponse")
                }
            } else {
                extras.remove("oldApiResponse")
            }

            // The caller's map is changed in place and is sent wrapped as {"content": para}.
            para["method"] = command

            jsEngine.context.clearExceptionHandler()
            jsEngine.context.setExceptionHandler(jsEngine)

            // the script is only evaluated again when its length changes
            val script = if (jsEngine.scriptLength == prelude.length) {
                ""
            } else {
                jsEngine.scriptLength = prelude.length
                prelude
            }

            val argument = HashMap<String, Any>().apply {
                put("content", para)
            }

            val json = JSONObject(argument).toString()

            // restarts the worker thread unless the call starts within 2 seconds
            val restarter = HandlerRestarter
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(restarter, 2000)
            Application.instance.handler.post(JsCallTask(jsEngine,
                    handler,
                    restarter,
                    promiseName,
                    onReceivedBlock,
                    "COMMON_API",
                    json,
                    script
            ))
        }
    }

    abstract fun createResponse(response: FetchResult): P
}
