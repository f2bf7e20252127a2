/*
 * Runs on the worker thread and makes one script call. It cancels the watchdog, registers a native
 * function as the JS global promiseName, then evaluates the script text followed by
 * functionName(argsJson, promiseName). The script answers by calling that global with a JSON
 * string, which is parsed and handed to the callback either as an error or as the "content"
 * dictionary plus the raw text.
 */
package app.api.request

import android.os.Handler
import live.coconut.api.core.NSDictionary
import org.liquidplayer.javascript.JSFunction

class JsCallTask(private val engine: JsEngine,
                 private val handler: Handler,
                 private val restarter: Runnable,
                 private val promiseName: String?,
                 private val callback: (Exception?, NSDictionary?, String) -> Unit,
                 private val functionName: String,
                 private val argsJson: String,
                 private val script: String
) : Runnable {

    override fun run() {

        // The task has started, so the worker is alive and the pending restart must not run.
        handler.removeCallbacks(restarter)

        try {
            var callbackRef: String? = promiseName
            if (callbackRef != null) {

                val callbackName = callbackRef

                val jsFunction = object : JSFunction(engine.context, "onResult") {

                    // called from the script with the JSON result
                    @Suppress("UNUSED")
                    fun onResult(data: String?) {

                        try {

                            // A null or unparseable answer ends in the catch block, so the
                            // callback still receives an exception and the raw text.
                            val answer = if (data == null)
                                null
                            else
                                parseJsonObject(data)

                            if (answer != null) {

                                val content = answer.getDictionary("content")
                                var error: String? = null
                                if (answer.containsKey("error")) {
                                    error = answer.getString("error")
                                }
                                var code = 0
                                if (answer.containsKey("code")) {
                                    code = answer.getInt("code")
                                }

                                // An "error" entry takes precedence, and the callback then gets no
                                // content even if content was sent.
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

                        // Once an answer has been handled, replacing the global with an empty
                        // string releases the function.
                        engine.context.property(callbackName, "")
                    }
                }

                engine.context.deleteProperty(callbackRef)
                engine.context.property(callbackRef, jsFunction)

            } else {

                // Without a name, the call gets a JS function literal that does nothing as its
                // second argument.
                callbackRef = "function (a){}"
            }

            // Example: functionName "COMMON_API" and promiseName "FINEDS_42" append the line
            // COMMON_API({...}, FINEDS_42); after the script text.
            val scripts = "\n" + functionName + "(" + argsJson + ", " + callbackRef + ");"
            engine.context.evaluateScript(script + scripts)

        } catch (e: Exception) {
            // script errors are ignored
        }
    }
}
