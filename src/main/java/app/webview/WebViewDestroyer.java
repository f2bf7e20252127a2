package app.webview;

import android.webkit.WebView;

import com.thefinestartist.finestwebview.FinestWebViewActivity;

/**
 * Runnable that destroys the activity's z1 WebView; does nothing while z1 is null.
 */
public class WebViewDestroyer implements Runnable {
    public final FinestWebViewActivity activity;

    public WebViewDestroyer(FinestWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        WebView webView = this.activity.z1;
        if (webView != null) {
            webView.destroy();
        }
    }
}
