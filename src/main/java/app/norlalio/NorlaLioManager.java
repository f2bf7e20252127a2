/*
 * Manages the app's single floating mini player. When the app may draw over other apps, it creates
 * a FloatMiniPlayer keyed "_mnFloatV" on first use. Each call then installs a listener on it: the
 * open event (1) launches the main tab activity, and the close event (0) releases the view and
 * stops playback. The same view is reused across calls, and each call replaces its listener.
 */
package app.norlalio;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import app.player.control.PlaybackFacade;
import live.coconut.Application;
import live.coconut.react567.main.TabbarActivity;

public class NorlaLioManager {
    public Context context;

    public FloatMiniPlayer floatView;

    /**
     * The float view's listener: its events, and the float window being shown.
     */
    public interface PlayerCallback extends FloatEventListener {
        void onFloatShowEvent();
    }

    public NorlaLioManager(Application application) {
        this.context = application;
    }



    /**
     * Settings.canDrawOverlays exists only from API 23 (M); on older versions the check passes
     * without asking.
     */
    public final boolean canDrawOverlays() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.canDrawOverlays(context)) {
            return true;
        }
        return false;
    }

    public final void showFloatView() {
        // Without overlay permission nothing is created and the current listener is kept.
        if (!canDrawOverlays()) {
            return;
        }
        // Created once and then reused, so the float window key stays the same across calls.
        if (floatView == null) {
            floatView = new FloatMiniPlayer(context, "_mnFloatV");
        }
        floatView.setEventListener(new PlayerCallback() {
            /**
             * The window was just shown: the view starts transparent, and the caller fades it in.
             */
            @Override
            public void onFloatShowEvent() {
                floatView.setAlpha(0f);
            }

            @Override
            public void onEvent(FloatContainer view, int type) {
                // 1 opens the app, 0 closes the float view and stops playback
                if (type == 1) {
                    Intent newIntent = new Intent(context, TabbarActivity.class);
                    newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    newIntent.setAction(Intent.ACTION_MAIN);
                    // setAction replaces the action set just before, so the intent ends up with
                    // "_mnFloatV" as its action, not ACTION_MAIN.
                    newIntent.setAction("_mnFloatV");
                    // NEW_TASK is required because the context is the Application, not an
                    // Activity. CLEAR_TOP removes activities above an existing TabbarActivity.
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    context.startActivity(newIntent);
                }
                if (type == 0) {
                    // release only starts the fade, and the window entry is removed once it
                    // finishes, while playback stops at once.
                    floatView.release();
                    PlaybackFacade.Holder.INSTANCE.stopPlayback();
                }
            }
        });
    }
}
