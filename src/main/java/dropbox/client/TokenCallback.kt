/*
 * Completes the OAuth code exchange that DropboxClient.exchangeCode starts. A successful JSON
 * reply stores the token in DropboxClient and in its preferences. An error status or a body that
 * will not parse clears only the in-memory token, and a transport failure just reports false.
 */
package dropbox.client

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class TokenCallback(val callback: ((Boolean, Exception?) -> Unit)?): Callback {

    override fun onFailure(call: Call, e: IOException) {
        callback?.invoke(false, e)
    }

    override fun onResponse(call: Call, response: Response) {
        val responseBody = response.body?.string()
        if (response.isSuccessful && responseBody != null) {
            // A body that is not JSON fails the exchange like an error status.
            val jsonObj = try { JSONObject(responseBody) } catch (e: JSONException) {
                DropboxClient.accessToken = null
                callback?.invoke(false, e)
                return
            }
            DropboxClient.apply {
                accessToken = jsonObj.optString("access_token", "")
                // A reply without "access_token" gives "", which is turned into null and saved as
                // absent, yet the callback still receives true.
                if (accessToken.isNullOrEmpty()) {
                    accessToken = null
                }
                prefs.edit().putString("ACCESSTOKEN", accessToken).apply()
            }
            callback?.invoke(true, null)
        } else {
            DropboxClient.accessToken = null
            callback?.invoke(false, Exception("Status code ${response.code}"))
        }
    }

}
