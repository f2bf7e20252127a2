package dropbox.client

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import live.coconut.Application
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.nio.charset.StandardCharsets

/**
 * Dropbox API client
 */
object DropboxClient {

    val client = OkHttpClient()
    internal var appKey = "YOUR_DROPBOX_APP_KEY"
    internal var appSecret = "YOUR_DROPBOX_APP_SECRET"
    @JvmField
    var redirectUri = "https://localhost/dropboxOauthCallback"
    /**
     * Hosts of the Dropbox API and of its web pages (the sign-in page). The Java system properties
     * "dropbox.api.url" and "dropbox.www.url" point them elsewhere, such as a local replacement.
     */
    internal val apiUrl: String
        get() = System.getProperty("dropbox.api.url", "https://api.dropboxapi.com")
    internal val webUrl: String
        get() = System.getProperty("dropbox.www.url", "https://www.dropbox.com")
    internal val prefs: SharedPreferences
    /**
     * Read from preferences on first access of this object. TokenCallback replaces it after each
     * exchange.
     */
    internal var accessToken: String?

    init {
        // The init block runs on first access to DropboxClient, so the Application must exist by
        // then.
        val context = Application.instance
        prefs = context.getSharedPreferences("DropboxClient", Context.MODE_PRIVATE)
        accessToken = prefs.getString("ACCESSTOKEN", null)
    }

    /**
     * Creates an authorized request builder.
     */
    fun authorizedRequest(): Request.Builder {
        return Request.Builder().apply {
            header("Authorization", "Bearer $accessToken")
        }
    }

    /**
     * Exchanges the authorization code of the OAuth redirect for an access token.
     */
    fun exchangeCode(uri: Uri, callback: ((isSuccessful: Boolean, Exception?) -> Unit)?) {
        val code = uri.getQueryParameter("code")
        // Without a code parameter no request is sent and the callback gets false at once.
        if (code == null) {
            callback?.invoke(false, Exception("Uri is invalid $uri"))
            return
        }
        val requestBody = FormBody.Builder().apply {
            add("code", code)
            add("grant_type", "authorization_code")
            // OAuth requires this to match the redirect_uri used in the authorization request.
            add("redirect_uri", redirectUri)
        }.build()
        val request = Request.Builder().apply {
            // App key and secret go as HTTP Basic credentials, encoded in ISO-8859-1.
            header("Authorization", Credentials.basic(appKey, appSecret, StandardCharsets.ISO_8859_1))
            url("$apiUrl/oauth2/token")
            post(requestBody)
        }.build()
        // Asynchronous: TokenCallback runs on an OkHttp worker thread, not the main thread.
        client.newCall(request).enqueue(TokenCallback(callback))
    }

    /**
     * Lists the folder at path ("" is the root) with files/list_folder. The callback gets
     * {path, items}, items holding one map per entry as FileListCallback builds them, and on a
     * failure also "error" and the Throwable. It runs on an OkHttp worker thread.
     */
    fun fetchFileList(path: String, callback: (HashMap<String, Any?>, Throwable?) -> Unit) {
        val files = ArrayList<HashMap<String, Any?>>()
        val result = hashMapOf<String, Any?>("path" to path, "items" to files)
        val request = authorizedRequest().apply {
            url("$apiUrl/2/files/list_folder")
            post(JSONObject().put("path", path).toString().toRequestBody(JSON_TYPE))
        }.build()
        client.newCall(request).enqueue(FileListCallback(result, callback, files))
    }

    /**
     * Gets a direct link to the file at path with files/get_temporary_link. The callback gets the
     * link, or null and the Throwable. It runs on an OkHttp worker thread.
     */
    fun getDirectLinkAsync(path: String, callback: (String?, Throwable?) -> Unit) {
        val request = authorizedRequest().apply {
            url("$apiUrl/2/files/get_temporary_link")
            post(JSONObject().put("path", path).toString().toRequestBody(JSON_TYPE))
        }.build()
        client.newCall(request).enqueue(SharedLinkCallback(callback))
    }

    private val JSON_TYPE = "application/json; charset=utf-8".toMediaType()

}
