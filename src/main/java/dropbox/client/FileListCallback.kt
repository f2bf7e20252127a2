/*
 * Turns the reply to a files/list_folder call into one map per entry and passes the shared result
 * map to the caller's callback, on the OkHttp thread. fetchFileList builds result with files
 * already stored under "items", so adding to files fills result in place.
 */
package dropbox.client

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class FileListCallback(
    val result: HashMap<String, Any?>,
    val callback: (HashMap<String, Any?>, Throwable?) -> Unit,
    val files: ArrayList<HashMap<String, Any?>>
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        result["error"] = e.toString()
        callback.invoke(result, e)
    }

    override fun onResponse(call: Call, response: Response) {
        val responseBody = response.body?.string()
        if (response.isSuccessful && responseBody != null) {
            val jsonObj = JSONObject(responseBody)
            // If there is no "entries" array, nothing is added, but the call still counts as a
            // success with an empty items list.
            jsonObj.optJSONArray("entries")?.let { nodes ->
                for (idx in 0 until nodes.length()) {
                    val node = nodes.getJSONObject(idx)
                    // Any tag other than "file", such as "folder", makes isFile false.
                    val isFile = node.optString(".tag") == "file"
                    val itemMap = hashMapOf<String, Any?>(
                        "path" to node.optString("path_lower"),
                        "fileName" to node.optString("name"),
                        "title" to node.optString("name"),
                        "type" to "DROPBOX",
                        "id" to node.optString("id"),
                        "isFile" to isFile,
                        "artwork" to ""
                    )
                    files.add(itemMap)
                }
            }
            callback.invoke(result, null)
        } else {
            // The error holds only the status code, since the body that was read is not included.
            val failure = Exception("Status code ${response.code}")
            result["error"] = failure.toString()
            callback.invoke(result, failure)
        }
    }

}
