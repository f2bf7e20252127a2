/*
 * Drives the DROPBOX script module on the My music screen, with the shared ReplacementServer
 * acting as the Dropbox API. Each test starts signed out. signIn runs the sign-in as a user would:
 * the login action starts D_DB_Activity for result, and the test requests the authorize URL its
 * WebView loaded. The test then takes the 302's Location, or an override, and hands it to the
 * page's WebViewClient before passing the page's result back to the screen. dropbox evaluates
 * script in the screen's engine, answer waits for a callback's JSON, run waits for a toast, and
 * shows polls the texts on screen.
 */
package app.billing.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import app.player.PlayerTestBase;
import live.coconut.Await;
import live.coconut.api.core.modules.support.drive.dropbox.D_DB_Activity;
import live.coconut.react567.TangramActivity;
import live.coconut.react567.main.TabbarActivity;
import musiccloud.hdd.com.R;
import server.ReplacementServer;
import start.AppHost;

/**
 * DROPBOX as the stand-in script calls it on "My music", against the replacement server. The WebView's part: the test
 * loads the page D_DB_Activity loads and hands the redirect to its WebViewClient.
 */
public class DropboxModuleTest extends PlayerTestBase {
    /**
     * signIn requires the redirect to start with this address followed by ?code=; TabbarActivity
     * is launched with it below.
     */
    static final String REDIRECT = "https://localhost/dropboxOauthCallback";
    TangramActivity activity;

    @Before
    public void signedOutOnMyMusic() throws Exception {
        activity = screen("SCREEN.MYMUSIC.REQUEST");
        // Logging out first means no token carries over from an earlier test.
        dropbox("DROPBOX.LOGOUT('', '')");
    }

    String dropbox(String script) {
        return activity.bridge.screenDataSource.jsEngine.context.evaluateScript(script).toString();
    }

    /** Calls DROPBOX with a callback; gives the JSON the callback gets. */
    String answer(String call) throws Exception {
        // call must end with its other arguments and a trailing comma, because the callback is
        // appended to it, as in LIST_FOLDER({path: '/music'}, . got is reset so a previous answer
        // cannot end the wait.
        dropbox("var got = ''; " + call + "function (r) { got = JSON.stringify(r); });");
        return Await.value(() -> dropbox("got").isEmpty() ? null : dropbox("got"), 20);
    }

    /** Runs a script action; gives the toast it ends in. */
    String run(String action) throws Exception {
        int before = ShadowToast.shownToastCount();
        // Counted before the action, so only its own toast ends the wait.
        activity.bridge.loadScreen(action);
        assertNotNull(action, Await.value(() -> ShadowToast.shownToastCount() > before, 20));
        return ShadowToast.getTextOfLatestToast();
    }

    boolean shows(String text) throws Exception {
        // Visible texts are read from the whole window, so listings drawn anywhere on the screen
        // count.
        return until(() -> AppHost.visibleTexts(activity.getWindow().getDecorView()).contains(text), 20);
    }

    /** LOGIN up to the sign-in page, the page's redirect handed to its WebViewClient; gives the finished page. */
    D_DB_Activity signIn(String redirectOverride) throws Exception {
        activity.bridge.loadScreen("dropbox_login");
        ShadowActivity.IntentForResult login = Await.value(() -> shadowOf(activity).getNextStartedActivityForResult(), 20);
        // The screen must start the sign-in page with request code 22219; the result below is
        // delivered against this intent.
        assertEquals(22219, login.requestCode);
        D_DB_Activity page = Robolectric.buildActivity(D_DB_Activity.class, login.intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // Redirects are off, so the 302 and its Location header can be read instead of followed.
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        authorize.setInstanceFollowRedirects(false);
        assertEquals(302, authorize.getResponseCode());
        // An override replaces the server's redirect, so a test can hand in a code the server
        // never issued.
        String redirect = redirectOverride != null ? redirectOverride : authorize.getHeaderField("Location");
        assertTrue(redirect.startsWith(REDIRECT + "?code="));
        // The client leaves other pages to the WebView and takes over only the redirect address.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("http://example.com/help")));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(redirect)));
        // The page finishes itself after handling the redirect, then its result code and intent
        // are read.
        assertTrue(Await.value(page::isFinishing, 20));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The page's result intent goes back to the screen, which continues the sign-in from it.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        return page;
    }

    @Test
    public void signInListAFolderAndPlayAFile() throws Exception {
        assertEquals("false", dropbox("DROPBOX.DID_LOGIN()"));
        // The callbackId in the result names the script callback the screen runs next.
        assertEquals("dropbox_signed_in", shadowOf(signIn(null)).getResultIntent().getStringExtra("callbackId"));
        assertEquals("Signed in to Dropbox", Await.value(ShadowToast::getTextOfLatestToast, 20));
        assertEquals("true", dropbox("DROPBOX.DID_LOGIN()"));
        // the root's entries (LIST_FOLDER_BY_PATH ""), then a folder (LIST_FOLDER {path})
        assertTrue(shows("readme.txt"));
        activity.bridge.loadScreen("dropbox_open:/music");
        assertTrue(shows("Second Tone.wav"));
        org.json.JSONObject entry = new org.json.JSONObject(answer("DROPBOX.LIST_FOLDER({path: '/music'}, ")).getJSONArray("items").getJSONObject(0);
        assertEquals("/music/second tone.wav", entry.getString("path"));
        assertTrue(entry.getBoolean("isFile"));
        // GET_DIRECT_LINK gives a link the PLAYER plays
        activity.bridge.loadScreen("dropbox_play:/music/second tone.wav");
        assertTrue(until(() -> "second tone.wav".equals(title()) && facade().getDuration() == 1000, 20));
        // A request under the server's link path shows the played address came from
        // GET_DIRECT_LINK.
        assertTrue(ReplacementServer.shared().requests().stream().anyMatch(r -> r.startsWith("GET /dropbox/link/")));
    }

    @Test
    public void didLoginAndLogout() throws Exception {
        signIn(null);
        assertTrue(shows("readme.txt"));
        // While signed in, a second login is refused with a toast and no new sign-in page.
        assertEquals("Already signed in to Dropbox", run("dropbox_login"));
        assertEquals("Signed out of Dropbox", run("dropbox_logout"));
        assertEquals("false", dropbox("DROPBOX.DID_LOGIN()"));
        assertTrue(shows("Dropbox not listed yet"));
        // signed out, a listing is refused
        activity.bridge.loadScreen("dropbox_list");
        // Once signed out, the list request fails with status 401, and the error is shown on
        // screen.
        assertTrue(shows("Dropbox: java.lang.Exception: Status code 401"));
    }

    @Test
    public void tabbarLaunchedWithTheRedirectUriExchangesTheCode() throws Exception {
        // A code issued for the redirect address. The tabbar launched with it signs in without the
        // sign-in page.
        String code = ReplacementServer.shared().dropbox().newAuthorizationCode(REDIRECT);
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT + "?code=" + code), RuntimeEnvironment.getApplication(), TabbarActivity.class);
        Robolectric.buildActivity(TabbarActivity.class, launch).setup();
        assertTrue(until(() -> "true".equals(dropbox("DROPBOX.DID_LOGIN()")), 20));
    }

    @Test
    public void errorsARefusedCodeLeavesTheUserSignedOutAMissingFileHasNoLink() throws Exception {
        // a code the server never issued (or already used): the fail callback, still signed out
        D_DB_Activity page = signIn(REDIRECT + "?code=forged");
        // A refused code still finishes the page, but with the fail callback.
        assertEquals("dropbox_sign_in_failed", shadowOf(page).getResultIntent().getStringExtra("callbackId"));
        // The wait looks for this exact toast, so an earlier toast cannot satisfy it.
        assertEquals("Dropbox sign-in failed", Await.value(() -> "Dropbox sign-in failed".equals(ShadowToast.getTextOfLatestToast())
                ? ShadowToast.getTextOfLatestToast() : null, 20));
        assertEquals("false", dropbox("DROPBOX.DID_LOGIN()"));

        signIn(null);
        assertTrue(shows("readme.txt"));
        assertEquals("No link for /nothing.wav", run("dropbox_play:/nothing.wav"));
        // A missing file answers with code 404 and its path, and no usable link.
        assertEquals("{\"path\":\"/nothing.wav\",\"url\":\"\",\"code\":404}", answer("DROPBOX.GET_DIRECT_LINK({path: '/nothing.wav'}, "));
        activity.bridge.loadScreen("dropbox_open:/no-folder");
        // A folder that does not exist fails with status 409, shown on screen.
        assertTrue(shows("Dropbox: java.lang.Exception: Status code 409"));

        // a token answer (200) that is not JSON: the fail callback too
        dropbox("DROPBOX.LOGOUT('', '')");
        // A second server whose oauth2/token answers with HTML; the system property sends the
        // token exchange to it.
        java.io.File data = java.nio.file.Files.createTempDirectory("token").toFile();
        new java.io.File(data, "oauth2").mkdir();
        java.nio.file.Files.write(new java.io.File(data, "oauth2/token").toPath(), "<html>".getBytes());
        ReplacementServer html = new ReplacementServer(data, data);
        System.setProperty(ReplacementServer.DROPBOX_API_URL, html.start() + "/media");
        assertEquals("dropbox_sign_in_failed", shadowOf(signIn(null)).getResultIntent().getStringExtra("callbackId"));
        html.stop();
    }

    /** A main-frame navigation to url, as a WebView hands it to its client. */
    static WebResourceRequest request(String url) {
        // A main-frame GET redirect with no headers and no gesture, the kind of request the client
        // receives for the sign-in redirect.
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
