package app.webview;

import android.webkit.WebView;

import com.thefinestartist.finestwebview.FinestWebViewActivity;

/**
 * Runnable that destroys the activity's WebView; does nothing while webView is null.
 */
public class WebViewDestroyer implements Runnable {
    public final FinestWebViewActivity activity;

    public WebViewDestroyer(FinestWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        WebView webView = this.activity.webView;
        if (webView != null) {
            webView.destroy();
        }
    }
}
