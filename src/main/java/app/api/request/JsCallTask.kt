package app.api.request

import android.os.Handler
import live.coconut.api.core.NSDictionary
import org.liquidplayer.javascript.JSFunction

class JsCallTask(private val engine: JsEngine,
                 private val handler: Handler,
                 private val scriptRef: Runnable,
                 private val script: String?,
                 private val callback: (Exception?, NSDictionary?, String) -> Unit,
                 private val functionName: String,
                 private val argsJson: String,
                 private val preludeRef: String
) : Runnable {

    override fun run() {

        handler.removeCallbacks(scriptRef)

        try {
            var callbackRef: String? = script
            if (callbackRef != null) {

                val callbackName = callbackRef

                val jsFunction = object : JSFunction(engine.context, "factorial") {

                    // called from the script with the JSON result
                    @Suppress("UNUSED")
                    fun factorial(data: String?) {

                        try {

                            val da = if (data == null)
                                null
                            else
                                parseJsonObject(data)

                            if (da != null) {

                                val content = da.getDictionary("content")
                                var error: String? = null
                                if (da.containsKey("error")) {
                                    error = da.getString("error")
                                }
                                var code = 0
                                if (da.containsKey("code")) {
                                    code = da.getInt("code")
                                }

                                if (error == null) {

                                    callback(null, content, data ?: "")
                                } else {

                                    callback(Exception(error), null, data ?: "")
                                }

                            } else {

                                throw Exception("-FINISHED: receive an invalid response")
                            }

                        } catch (e: Exception) {

                            try {

                                callback(e, null, data ?: "")
                            } catch (e1: Exception) {

                                e1.printStackTrace()
                            }
                            return
                        }

                        engine.context.property(callbackName, "")
                    }
                }

                engine.context.deleteProperty(callbackRef)
                engine.context.property(callbackRef, jsFunction)

            } else {

                callbackRef = "function (a){}"
            }

            val scripts = "\n" + functionName + "(" + argsJson + ", " + callbackRef + ");"
            engine.context.evaluateScript(preludeRef + scripts)

        } catch (e: Exception) {
            // script errors are ignored
        }
    }
}
