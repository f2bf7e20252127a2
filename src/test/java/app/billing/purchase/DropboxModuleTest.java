package app.billing.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import live.coconut.Await;
import live.coconut.api.core.modules.support.drive.dropbox.D_DB_Activity;
import live.coconut.react567.TangramActivity;
import musiccloud.hdd.com.R;
import start.AppHost;
import start.AppTestBase;

public class DropboxModuleTest extends AppTestBase {
    TangramActivity activity;

    String run(String action) throws Exception {
        int before = ShadowToast.shownToastCount();
        activity.bridge.loadScreen(action);
        assertNotNull(action, Await.value(() -> ShadowToast.shownToastCount() > before, 20));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void probe() throws Exception {
        activity = Robolectric.buildActivity(TangramActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TangramActivity.class).putExtra("id", "SCREEN.MYMUSIC.REQUEST")).setup().get();
        assertNotNull(Await.value(() -> activity.bridge.screenObject, 20));
        activity.bridge.loadScreen("dropbox_login");
        ShadowActivity.IntentForResult login = Await.value(() -> shadowOf(activity).getNextStartedActivityForResult(), 20);
        System.out.println("LOGIN " + login.intent + " " + login.intent.getExtras());
        D_DB_Activity page = Robolectric.buildActivity(D_DB_Activity.class, login.intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        System.out.println("URL " + url);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        System.out.println("CODE " + c.getResponseCode());
        String location = c.getHeaderField("Location");
        System.out.println("LOC " + location);
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(location));
        System.out.println("HANDLED " + handled);
        assertTrue(Await.value(page::isFinishing, 20));
        Intent result = shadowOf(page).getResultIntent();
        System.out.println("RESULT " + shadowOf(page).getResultCode() + " " + result.getStringExtra("callbackId"));
        shadowOf(activity).receiveResult(login.intent, shadowOf(page).getResultCode(), result);
        Await.value(() -> false, 3);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("TEXTS " + AppHost.visibleTexts(activity.getWindow().getDecorView()));
    }

    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
