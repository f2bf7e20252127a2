package lib.media.player.engine.floating;

import com.media.player.sdk.floatwindow.FloatWindow;
import com.media.player.sdk.floatwindow.FloatWindowManager;

import java.util.Map;

/** The player's name for the float-window registry: FloatWindowManager's windows, the same map. */
public class FloatRegistry extends FloatWindowManager {
    public static final Map<String, FloatWindow> floatViews = floatWindowMap;

    public static FloatWindow find(String key) {
        return get(key);
    }
}
