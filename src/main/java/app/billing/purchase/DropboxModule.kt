/*
 * Exposes Dropbox sign-in, sign-out, folder listing and direct links to JavaScript code. Network
 * and activity work is wrapped in Runnable tasks posted to the application handler. Each task
 * answers by calling the supplied JavaScript function with a JSONObject, passing the module as
 * receiver. Sign-in state is DropboxClient's access token, which DID_LOGIN reads and LOGOUT
 * clears.
 */
package app.billing.purchase

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import dropbox.client.DropboxClient
import app.tangram.loader.ScreenCardLoader
import live.coconut.Application
import live.coconut.api.core.modules.support.drive.dropbox.D_DB_Activity
import org.json.JSONObject
import org.liquidplayer.javascript.JSContext
import org.liquidplayer.javascript.JSFunction
import org.liquidplayer.javascript.JSValue
import java.net.URLEncoder
import java.util.HashMap

open class DropboxModule(context: JSContext, val helper: ScreenCardLoader) : BaseModule(context, DropboxModule::class.java, "DROPBOX")
{
    fun LOGIN(successCallback: String, failedCallback: String)
    {
        // With no activity the call returns and neither callback screen is loaded.
        if (helper.activity != null)
        {
            Application.instance.handler.post(DropboxLoginTask(helper.activity!!, successCallback, failedCallback))
        }
    }

    fun LOGOUT(successCallback: String, failedCallback: String)
    {
        // Forget the token in memory and in the stored preferences
        DropboxClient.accessToken = null
        DropboxClient.prefs.edit().remove("ACCESSTOKEN").apply()
        // Logout has no failure path; the success screen always loads.
        helper.loadScreen(successCallback)
    }

    fun DID_LOGIN(): Boolean
    {
        val accessToken = DropboxClient.accessToken
        // Null and zero-length tokens both count as signed out.
        return !(accessToken == null || accessToken.isEmpty())
    }

    fun LIST_ROOT_FOLDER(callback: JSFunction)
    {
        LIST_FOLDER_BY_PATH("", callback)
    }

    fun LIST_FOLDER(folder: JSValue, callback: JSFunction)
    {
        // optString gives an empty string when the folder has no path key, so that case lists the
        // same folder as LIST_ROOT_FOLDER.
        val obj = JSONObject(folder.toJSON())
        val path = obj.optString("path")
        LIST_FOLDER_BY_PATH(path, callback)
    }

    fun LIST_FOLDER_BY_PATH(path: String, callback: JSFunction)
    {
        Application.instance.handler.post(DropboxListFolderTask(this, path, callback))
    }

    fun GET_DIRECT_LINK(element: JSValue, callback: JSFunction)
    {
        Application.instance.handler.post(DropboxDirectLinkTask(this, element, callback))
    }

    

    /**
     * Reports {path, url, code} to the callback: code 0 with the resolved URL, or code 404 with an
     * empty url whenever the result is null, whatever the throwable holds.
     */
    class DropboxDirectLinkTask(private val owner: DropboxModule, private val element: JSValue, private val callback: JSFunction) : Runnable
    {
        override fun run()
        {
            val obj = JSONObject(element.toJSON())
            val path = obj.optString("path")

            DropboxClient.getDirectLinkAsync(path) { result: String?, e: Throwable? ->
                val json = JSONObject()
                json.put("path", path)
                if (result != null)
                {
                    json.put("url", result)
                    json.put("code", 0)
                } else
                {
                    json.put("url", "")
                    json.put("code", 404)
                }

                callback.call(owner, json)
            }
        }
    }

    class DropboxListFolderTask(private val owner: DropboxModule, private val path: String, private val callback: JSFunction) : Runnable
    {
        override fun run()
        {
            // The result map goes to the callback as a JSONObject; the throwable does not change
            // what is sent.
            DropboxClient.fetchFileList(path) { result: HashMap<String, Any?>, e: Throwable? ->
                callback.call(owner, JSONObject(result))
            }
        }
    }

    /**
     * Opens the sign-in activity on an OAuth authorize URL with a code response type, built from
     * the web URL, the app key and the URL-encoded redirect URI. Both callback names travel on to
     * that activity as extras.
     */
    class DropboxLoginTask(private val activity: AppCompatActivity, private val successCallback: String, private val failedCallback: String) : Runnable
    {
        override fun run()
        {
            // The result arrives under request code 22219
            activity.startActivityForResult(Intent(activity, D_DB_Activity::class.java)
                .putExtra("url", DropboxClient.webUrl + "/oauth2/authorize?client_id=" + DropboxClient.appKey + "&response_type=code&redirect_uri=" + URLEncoder.encode(DropboxClient.redirectUri, "utf-8"))
                .putExtra("successCallback", successCallback)
                .putExtra("failedCallback", failedCallback),
                22219)
        }

    }
}
