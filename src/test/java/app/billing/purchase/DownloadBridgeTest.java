/*
 * Tests the GIN script module's download path end to end. Before each test the network is marked
 * validated, a ReplacementServer starts serving the HLS demo stream, and a settings screen is
 * opened. GIN calls are then evaluated in that screen's JsEngine. getItNow waits for the quality
 * dialog, and pick clicks a row after laying out its list. Completion or failure is read from
 * notification titles, and getThemAll returns the download list a script sees. A quality is
 * offered only if aacDecoder ran before GET_IT_NOW. The host is stopped after every test,
 * including tests that already stopped it.
 */
package app.billing.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.list.SingleChoiceDialogAdapter;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.StreamKey;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

import app.download.DownloadManagerProvider;
import app.player.PlayerTestBase;
import live.coconut.Await;
import live.coconut.react567.TangramActivity;
import server.ReplacementServer;

/**
 * GIN as a script calls it on a screen, downloading the replacement server's HLS stream (one AAC track) from a media
 * host of its own, which a test can take off the network. The phone's part: an AAC decoder and a validated network.
 */
public class DownloadBridgeTest extends PlayerTestBase {
    /**
     * A host per test, so stopping it in one test leaves the others untouched.
     */
    ReplacementServer host;
    String url;
    TangramActivity activity;

    @Before
    public void phoneAndMediaHost() throws Exception {
        // The network is made valid before the screen opens, so the download manager finds it
        // ready when GIN queues a download.
        validatedNetwork();
        host = ReplacementServer.start(ReplacementServer.defaultDataDir());
        // The stream's address on this host. Each request it gets is logged, which the offline
        // test counts.
        url = host.mediaUrl("hls/demo.m3u8");
        activity = screen("SCREEN.SETTINGS.REQUEST");
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /** The phone's network has validated internet access (the download manager's requirement). */
    public static void validatedNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Both INTERNET and VALIDATED are set on the active network; INTERNET alone would not be
        // validated access.
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The phone's AAC decoder. */
    public static void aacDecoder() {
        MediaFormat aac = new MediaFormat();
        // The decoder is registered for the AAC MIME type only, with an empty profile-level list.
        aac.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.phone.aac.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(aac)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build()).build());
    }

    String gin(String script) {
        // Runs the script in the screen's own engine, so GIN sees this activity.
        return activity.bridge.screenDataSource.jsEngine.context.evaluateScript(script).toString();
    }

    /** GET_IT_NOW up to the quality dialog; gives the dialog. */
    MaterialDialog getItNow(String id) throws Exception {
        // Counted first, so only a dialog opened by this call ends the wait.
        int shown = ShadowDialog.getShownDialogs().size();
        gin("GIN.GET_IT_NOW('" + id + "', '" + url + "', 'HLS demo', '', '1')");
        assertTrue(until(() -> ShadowDialog.getShownDialogs().size() > shown, 20));
        // The newest dialog is taken to be the quality dialog. Any other dialog shown in between
        // would make this cast fail.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static List<CharSequence> qualities(MaterialDialog dialog) {
        // Reads the rows through the adapter's Kotlin internal accessor, without laying the list
        // out.
        return ((SingleChoiceDialogAdapter) DialogListExtKt.getListAdapter(dialog)).getItems$core();
    }

    static void pick(MaterialDialog dialog, int index) {
        // A RecyclerView has no view holders until it is measured and laid out. Without these
        // steps findViewHolderForAdapterPosition gives null and the click throws.
        RecyclerView list = DialogListExtKt.getRecyclerView(dialog);
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    static List<String> notificationTitles() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<>();
        // String.valueOf turns a notification with no title into the text null instead of failing.
        for (Notification n : shadowOf(nm).getAllNotifications()) titles.add(String.valueOf(shadowOf(n).getContentTitle()));
        return titles;
    }

    /** Downloads the stream as a user does: GET_IT_NOW, the one quality picked, the service runs it to completion. */
    void download(String id) throws Exception {
        // Registered before GET_IT_NOW, or the dialog offers nothing to pick.
        aacDecoder();
        pick(getItNow(id), 0);
        assertTrue(until(() -> notificationTitles().contains("Download completed"), 30));
    }

    String getThemAll() throws Exception {
        // all stays undefined until the callback runs, and the typeof check below keeps polling
        // until it is a string.
        gin("var all; GIN.GET_THEM_ALL(function (r) { all = JSON.stringify(r); });");
        return Await.value(() -> "string".equals(gin("typeof all")) ? gin("all") : null, 20);
    }

    @Test
    public void getItNowOffersTheQualitiesAndTheServiceDownloadsThePickedOne() throws Exception {
        aacDecoder();
        MaterialDialog dialog = getItNow("hls-demo");
        // The stream's single AAC track is offered as one quality, Mono.
        assertEquals("[Mono]", qualities(dialog).toString());
        pick(dialog, 0);
        assertTrue(until(() -> notificationTitles().contains("Download completed"), 30));
        // The download index, not the notification, confirms the state and the stored request.
        Download done = DownloadManagerProvider.getInstance(activity).getDownloadManager().getDownloadIndex().getDownload("hls-demo");
        assertEquals(Download.STATE_COMPLETED, done.state);
        assertEquals(url, done.request.uri.toString());
        assertEquals("[" + new StreamKey(1, 0, 0) + "]", done.request.streamKeys.toString()); // the picked audio track
    }

    @Test
    public void theQualityListOffersOnlyTracksThePhoneCanDecode() throws Exception {
        // no AAC decoder: the stream's only track is not offered, nothing is queued
        MaterialDialog dialog = getItNow("hls-demo");
        assertTrue(qualities(dialog).isEmpty());
        // Dismissed without a pick, so GET_IT_NOW queues nothing.
        dialog.dismiss();
        assertEquals("{\"items\":[]}", getThemAll());
    }

    @Test
    public void aDownloadThatCannotCompleteEndsInTheFailedNotification() throws Exception {
        aacDecoder();
        MaterialDialog dialog = getItNow("hls-demo");
        host.stop(); // the media host goes away before the pick: the download fails after its retries
        pick(dialog, 0);
        assertTrue(until(() -> notificationTitles().contains("Download failed"), 40));
        // The failed download stays listed, with the failed state.
        assertEquals(Download.STATE_FAILED, new JSONObject(getThemAll()).getJSONArray("items").getJSONObject(0).getInt("state"));
    }

    @Test
    public void getThemAllListsTheDownloadsAlsoFromTheIndexInANewProcess() throws Exception {
        download("hls-demo");
        JSONArray items = new JSONObject(getThemAll()).getJSONArray("items");
        assertEquals(1, items.length());
        JSONObject item = items.getJSONObject(0);
        assertEquals("hls-demo", item.getString("id"));
        assertEquals(Download.STATE_COMPLETED, item.getInt("state"));
        assertEquals("application/x-mpegURL", item.getString("rqType"));
        assertEquals(url, item.getString("originUrl"));
        // a new process: the state cache starts empty and is filled from the download index
        newDownloadProcess();
        // The list read back from the index equals the one from the first process, field for
        // field.
        assertEquals(items.toString(), new JSONObject(getThemAll()).getJSONArray("items").toString());
    }

    @Test
    public void aDownloadedItemPlaysFromTheCacheWithTheHostGone() throws Exception {
        download("hls-demo");
        host.stop();
        // Counted after the stop, so equal counts afterwards show no request reached the host.
        int requests = host.requests().size();
        js("PLAYER.PLAY_TRACKS([{id: '" + url + "', title: 'Offline', artist: 'Cache', isAudio: true, sourceType: 'AUDIO'}], 0, false)");
        // the whole stream (1.9 s) plays through, read from the download cache
        assertTrue(until(() -> "Offline".equals(title()) && facade().getDuration() > 1900 && facade().getPosition() >= facade().getDuration(), 30));
        assertEquals(requests, host.requests().size());
    }
}
