package live.coconut.api.core.modules.support.admanager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.ads.InterstitialAd;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

/** What the interstitial tests share: a new process's ad manager, the Audience Network stand-in's hooks reset, the waterfall's log. */
public final class AdTestSupport {
    private AdTestSupport() {
    }

    /** As a new process has it: no ad manager yet, the Audience Network stand-in answering no fill. */
    public static void reset() throws Exception {
        Field instance = InterAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        InterstitialAd.testAnswer = InterstitialAd.NO_FILL;
        InterstitialAd.testCalls.clear();
        ShadowLog.clear();
    }

    /** The networks that reported no fill to the waterfall, by class name, in order. */
    public static List<String> noFills() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("ADMGR").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("adNetworkFailedToLoad "))
                .map(msg -> msg.replaceAll("^adNetworkFailedToLoad .*\\.(\\w+)@\\w+$", "$1"))
                .collect(Collectors.toList());
    }
}
