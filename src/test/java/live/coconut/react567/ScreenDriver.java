/*
 * Drives a screen from tests through its views and its script engine. until polls the decor view's
 * visible texts. tap finds a visible TextView by its exact text, swiping lists up when the text is
 * slow to appear, and sends a synthesized press to the nearest VirtualView Container above it. js
 * evaluates code in the loader's JS context. Each wait hands the main looper to AppHost.idle
 * between checks, so views and script callbacks keep running while the test waits.
 */
package live.coconut.react567;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tmall.wireless.vaf.virtualview.container.Container;

import java.util.List;

import app.tangram.loader.ScreenCardLoader;
import start.AppHost;

/** What a user and a script do to a screen: wait for a text, tap a card's text, run script text in the screen's engine. */
public final class ScreenDriver {
    private ScreenDriver() {
    }

    /** Lets the app run until {@code root} shows {@code text}; returns the visible texts. */
    public static List<String> until(View root, String text) throws Exception {
        List<String> texts = null;
        // At most 100 rounds of 100 ms, so a text that never appears fails after about ten seconds
        // of idle time. The failure message holds the last texts seen.
        for (int i = 0; i < 100; i++) {
            AppHost.idle(100);
            texts = AppHost.visibleTexts(root);
            if (texts.contains(text)) return texts;
        }
        throw new AssertionError(text + " not in " + texts);
    }

    /** A finger down and up on the visible text view showing {@code text}, delivered to its VirtualView container. */
    public static void tap(View root, String text) throws Exception {
        TextView view = find(root, text);
        // Up to 50 rounds. The first eleven only wait; later ones also scroll every visible list
        // by 200 px, so cards below the fold get bound before the tap gives up.
        for (int i = 0; view == null && i < 50; i++) {
            AppHost.idle(100);
            if (i > 10) scroll(root);   // not on screen once loaded: swipe the list up
            view = find(root, text);
        }
        if (view == null) throw new AssertionError(text + " not in " + AppHost.visibleTexts(root));
        View container = view;
        // Starts from the centre of the text view in its own coordinates. Each step below adds the
        // current view's offset within its parent; the Container's own offset is left out, so x
        // and y end up in the Container's local coordinates, which its dispatchTouchEvent expects.
        // The walk stops only at a Container, so the text must sit inside one.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        while (!(container instanceof Container)) {
            x += container.getLeft();
            y += container.getTop();
            container = (View) container.getParent();
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up event comes 50 ms after the down, so the pair reads as a short press at one
        // point.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        container.dispatchTouchEvent(down);
        container.dispatchTouchEvent(up);
        // Gives the action the press triggers time to run before the caller checks its effect.
        AppHost.idle(200);
    }

    /** A swipe up on every visible list under {@code view}. */
    private static void scroll(View view) {
        // Hidden subtrees are skipped, so lists on hidden tabs are never scrolled.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof RecyclerView) ((RecyclerView) view).scrollBy(0, 200);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) scroll(((ViewGroup) view).getChildAt(i));
        }
    }

    private static TextView find(View view, String text) {
        // A view that is not VISIBLE ends the search of its whole subtree. The first match in
        // child order wins, and contentEquals also compares styled text by its characters.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Evaluates {@code script} in the screen's JS context, where the prelude and NATIVE live; returns its value as text. */
    public static String js(ScreenCardLoader loader, String script) {
        // String.valueOf turns a null result into the text "null" rather than throwing.
        return String.valueOf(loader.getOrCreateDataSource().jsEngine.context.evaluateScript(script));
    }
}
