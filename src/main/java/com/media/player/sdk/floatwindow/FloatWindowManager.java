package com.media.player.sdk.floatwindow;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

import java.util.HashMap;

import app.permission.FloatVideoSizeListener;

/**
 * The registry of floating windows, one per tag. A window is built from a Builder and registered
 * under its tag; it stays registered until released through the registry.
 */
public class FloatWindowManager {

    public static HashMap<String, FloatWindow> floatWindowMap = new HashMap<>();

    /** The window registered under tag, or null. */
    public static FloatWindow get(String tag) {
        return floatWindowMap == null ? null : floatWindowMap.get(tag);
    }

    /** Everything a FloatWindow is built from. */
    public static class Builder {
        public final Context context;
        public View view;
        /** Window size in pixels. */
        public int width;
        public int height;
        /** The video size the window starts with. */
        public int ratioWidth;
        public int ratioHeight;
        public String tag;
        /**
         * 0 or 1: the window stays where it is put; 2: dragging moves it; 3: dragging moves it and
         * on release it slides to the nearer side edge; 4: dragging moves it and on release it
         * returns to its offset.
         */
        public int moveType;
        /** Position of the window's top-left corner, in pixels. */
        public int offsetX;
        public int offsetY;
        /** Shown over other apps too (the window is added with the application's context). */
        public boolean desktopShow;
        /** Hears the window's video size changes. */
        public FloatVideoSizeListener eventListener;
        /** Interpolator of the slide after a drag (moveType 3 and 4); null for the default. */
        public TimeInterpolator animator;

        public Builder(Context context) {
            this.context = context;
        }
    }
}
