/*
 * Base view for a floating window: it keeps the key of its window entry and a layout inflater, and
 * passes its events to one replaceable listener. The constructor stores the key before calling
 * initInflater, so an override that builds content there can already read it. release looks up the
 * FloatWindowManager entry under that key, releases it and removes it from the map. getDisplayView
 * gives subclasses a place to expose where video is drawn.
 */
package app.norlalio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.media.player.sdk.floatwindow.FloatWindowManager;

public class FloatContainer extends FrameLayout {

    public FloatEventListener eventListener;

    public LayoutInflater inflater;
    public String key;

    public FloatContainer(@NonNull Context context, String key) {
        super(context);
        this.key = key;
        initInflater();
    }


    public void release() {
        try {
            if (FloatWindowManager.get(key) != null) {
                String key = this.key;
                // The map may be null or may lack the key; only an entry that exists is released
                // and then removed.
                if (FloatWindowManager.floatWindowMap != null && FloatWindowManager.floatWindowMap.containsKey(key)) {
                    FloatWindowManager.floatWindowMap.get(key).release();
                    FloatWindowManager.floatWindowMap.remove(key);
                }
            }
        } catch (Exception e) {
            // Failures during teardown are printed and swallowed, so callers of release don't see
            // exceptions from it.
            e.printStackTrace();
        }
    }


    public void initInflater() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The base class has no display area, so this returns null unless a subclass overrides it.
     */
    public ViewGroup getDisplayView() {
        return null;
    }


    public void setEventListener(FloatEventListener eventListener) {
        this.eventListener = eventListener;
    }
}
