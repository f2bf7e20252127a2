// Stand-in for FinestWebView's activity (com.thefinestartist.finestwebview.FinestWebViewActivity),
// which no registry serves: an activity showing one WebView that loads the "url" extra. The WebView
// is kept in the library's webView field, which app/webview/WebViewDestroyer reads.
package com.thefinestartist.finestwebview;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class FinestWebViewActivity extends AppCompatActivity {
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
