/*
 * Reads the waterfall's no-fill lines from the ADMGR log, so interstitial tests can check which
 * networks were asked and in what order.
 */
package live.coconut.api.core.modules.support.admanager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** What the interstitial tests share: the waterfall's log. */
public final class AdTestSupport {
    private AdTestSupport() {
    }

    /** The networks that reported no fill to the waterfall, by class name, in order. */
    public static List<String> noFills() {
        shadowOf(Looper.getMainLooper()).idle();
        // A message such as "adNetworkFailedToLoad a.b.FanInterface@1f" becomes "FanInterface":
        // the greedy prefix runs to the last dot, and the group keeps the word before the '@'.
        return ShadowLog.getLogsForTag("ADMGR").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("adNetworkFailedToLoad "))
                .map(msg -> msg.replaceAll("^adNetworkFailedToLoad .*\\.(\\w+)@\\w+$", "$1"))
                .collect(Collectors.toList());
    }
}
