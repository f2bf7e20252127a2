/*
 * Runs a Dropbox sign-in inside a WebView and reports the outcome to the activity that launched
 * it. onCreate clears cookies, reads the start URL and two callback ids from the launching intent,
 * and loads the URL through LoginRedirectClient. When a navigation reaches
 * DropboxClient.redirectUri, the client stops intercepting and passes that URI to
 * DropboxClient.exchangeCode. It then returns the success or failure id as the callbackId extra
 * and finishes the activity.
 */
package live.coconut.api.core.modules.support.drive.dropbox

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import dropbox.client.DropboxClient
import musiccloud.hdd.com.R

class D_DB_Activity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_d__d_b_)
        title = "Login your Dropbox"

        // Clearing cookies before loading means a session from an earlier login is not reused; the
        // removal runs asynchronously, and its boolean result is dropped.
        CookieManager.getInstance().removeAllCookies(IgnoreResultCallback)
        val webview = findViewById<WebView>(R.id.webview)!!
        // The url extra is required, so a missing value throws here; the two callback ids may be
        // null and are passed back unchanged.
        val providerUri = intent.getStringExtra("url")!!
        val successCallback = intent.getStringExtra("successCallback")
        val failedCallback = intent.getStringExtra("failedCallback")
        webview.settings.javaScriptEnabled = true
        webview.webViewClient = LoginRedirectClient(this, webview, successCallback, failedCallback)
        webview.loadUrl(providerUri)
    }

    /**
     * Ignores the results of an asynchronous callback.
     */
    internal object IgnoreResultCallback : ValueCallback<Boolean> {
        /**
         * Ignores the result of an asynchronous job.
         *
         * @param value the result, ignored.
         */
        override fun onReceiveValue(value: Boolean?) {
            // Ignore result
        }
    }

    private class LoginRedirectClient(private val activity: D_DB_Activity, private val webView: WebView, private val successCallback: String?, private val failedCallback: String?) : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Returning false lets the WebView load the address itself.
            request ?: return false
            val url = request.url.toString()
            if (!url.startsWith(DropboxClient.redirectUri)) return false
            // Replace the client so later loads are no longer intercepted.
            webView.webViewClient = WebViewClient()
            // The second callback argument is ignored, and the result code is RESULT_OK in both
            // cases, so the caller tells success from failure only by which callbackId it
            // receives.
            DropboxClient.exchangeCode(request.url) { success, _ ->
                activity.setResult(Activity.RESULT_OK, Intent().putExtra("callbackId", if (success) successCallback else failedCallback))
                activity.finish()
            }
            // Returning true keeps the WebView from loading the redirect address itself.
            return true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Closing the open activity on home button
        if (item.itemId == android.R.id.home) {
            // The toolbar home arrow acts the same as the back button.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
