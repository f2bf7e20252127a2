// Stand-in for FinestWebView's activity (com.thefinestartist.finestwebview.FinestWebViewActivity),
// which no registry serves: an activity showing one WebView that loads the "url" extra. The WebView
// is kept in z1, the shrunk name of the library's webView field that app/webview/WebViewDestroyer reads.
package com.thefinestartist.finestwebview;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class FinestWebViewActivity extends AppCompatActivity {
    public WebView z1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        z1 = new WebView(this);
        setContentView(z1);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            z1.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        if (z1 != null) {
            z1.destroy();
            z1 = null;
        }
        super.onDestroy();
    }
}
