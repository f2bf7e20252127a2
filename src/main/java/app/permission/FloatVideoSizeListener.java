package app.permission;

/**
 * Hears a floating window's video size changes; the window passes the size it had before.
 */
public interface FloatVideoSizeListener {
    void onVideoSizeChanged(int previousWidth, int previousHeight);
}
