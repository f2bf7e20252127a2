package app.billing.purchase;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.list.SingleChoiceDialogAdapter;
import com.afollestad.materialdialogs.list.DialogListExtKt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;

import androidx.recyclerview.widget.RecyclerView;
import app.player.PlayerTestBase;
import live.coconut.Await;
import live.coconut.react567.TangramActivity;
import server.ReplacementServer;
import start.AppHost;

public class DownloadBridgeTest extends PlayerTestBase {
    @Test
    public void probe() throws Exception {
        MediaFormat aac = new MediaFormat();
        aac.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        aac.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192);
        aac.setInteger("channel-count-range", 8);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.test.aac.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(aac).setIsEncoder(false)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build()).build());
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        ReplacementServer host = ReplacementServer.start(ReplacementServer.defaultDataDir());
        String url = host.mediaUrl("hls/demo.m3u8");
        System.out.println("URL " + url);
        TangramActivity activity = screen("SCREEN.SETTINGS.REQUEST");
        activity.bridge.screenDataSource.jsEngine.context.evaluateScript("GIN.GET_IT_NOW('offline-demo', '" + url + "', 'Offline', '', '1')");
        MaterialDialog md = Await.value(() -> (MaterialDialog) ShadowDialog.getLatestDialog(), 20);
        SingleChoiceDialogAdapter ad = (SingleChoiceDialogAdapter) DialogListExtKt.getListAdapter(md);
        System.out.println("ITEMS " + ad.getItems$core());
        RecyclerView rv = DialogListExtKt.getRecyclerView(md);
        rv.measure(1000, 1000); rv.layout(0, 0, 1000, 1000);
        System.out.println("VH " + rv.findViewHolderForAdapterPosition(0) + " showing=" + md.isShowing());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        System.out.println("showing=" + md.isShowing());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 12; i++) {
            AppHost.idle(250);
            com.google.android.exoplayer2.offline.DownloadManager dm = app.download.DownloadManagerProvider.getInstance(RuntimeEnvironment.getApplication()).getDownloadManager();
            System.out.println("U" + i + " init=" + dm.isInitialized() + " paused=" + dm.getDownloadsPaused() + " notMet=" + dm.getNotMetRequirements() + " cur=" + dm.getCurrentDownloads().size() + " idle=" + dm.isIdle() + " notes=" + shadowOf(nm).getAllNotifications().size());
            for (Notification n : shadowOf(nm).getAllNotifications()) System.out.println("   " + shadowOf(n).getContentTitle() + " | " + shadowOf(n).getContentText());
            if (shadowOf(nm).getAllNotifications().size() > 1) break;
        }
        System.out.println("REQS " + host.requests());
        activity.bridge.screenDataSource.jsEngine.context.evaluateScript("var got; GIN.GET_THEM_ALL(function (r) { got = JSON.stringify(r); });");
        AppHost.idle(500);
        System.out.println("LIST " + activity.bridge.screenDataSource.jsEngine.context.evaluateScript("got"));
        host.stop();
        js("PLAYER.PLAY_TRACKS([{id: '" + url + "', title: 'Offline', artist: 'x', isAudio: true, sourceType: 'AUDIO'}], 0, false)");
        for (int i = 0; i < 30; i++) {
            AppHost.idle(300);
            System.out.println("P" + i + " " + title() + " st=" + facade().getPlaybackState() + " dur=" + facade().getDuration() + " pos=" + facade().getPosition());
        }
    }
}
