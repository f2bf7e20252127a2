/*
 * Sends a result or an error to a SystemBridge.ResponseListener as JSON text. An error becomes an
 * "error" message with code 999; otherwise the result goes under "content", passed first through
 * dataProcessBlock if one is set.
 */
package app.billing.purchase

import android.util.Log
import org.json.JSONObject

class ResultCallbackTask(private val callbacks: SystemBridge.ResponseListener,
                         private val error : Exception?,
                         private val result: Any?): Runnable {
    override fun run() {
        try {
            if(error != null) {
                val output : MutableMap<String,Any> = hashMapOf("error" to (error.localizedMessage ?:""),"code" to 999)
                callbacks.callback.invoke(JSONObject(output).toString())
            } else {

                val output : MutableMap<String,Any> = hashMapOf()
                // A result that is not a String or null fails this cast; the catch below then
                // swallows it and the callback is never invoked.
                val data = (result as String?)
                val block = callbacks.dataProcessBlock
                val content = if (block != null) block.invoke(data) as String? else data
                // "" + content turns a null into the text "null".
                output["content"] = "" + content
                callbacks.callback.invoke(JSONObject(output).toString())

            }

        } catch (ex : Exception) {
            Log.w("abc","")
        }
    }
}
