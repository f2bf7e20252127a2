/*
 * Passes the "link" field of a files/get_temporary_link reply to the caller's callback, or null
 * with the cause when the transport fails or the status is an error.
 */
package dropbox.client

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * Handles the response of a Dropbox shared link request.
 */
class SharedLinkCallback(val callback: (String?, Throwable?) -> Unit): Callback {

    override fun onFailure(call: Call, e: IOException) {
        callback.invoke(null, e)
    }

    override fun onResponse(call: Call, response: Response) {
        val responseBody = response.body?.string()
        if (response.isSuccessful && responseBody != null) {
            val jsonObj = JSONObject(responseBody)
            // optString returns "" rather than null when the field is missing, so a successful
            // reply passes a non-null link, which may be empty.
            val link = jsonObj.optString("link")
            callback.invoke(link, null)
        } else {
            val failure = Exception("Status code ${response.code} $responseBody")
            callback.invoke(null, failure)
        }
    }

}
