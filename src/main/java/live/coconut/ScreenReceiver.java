package live.coconut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by Application for SCREEN_ON, SCREEN_OFF and USER_PRESENT. Like the player events, each
 * broadcast goes to the APPLICATION screen: its screenObject action named by the intent action (for
 * example "android.intent.action.SCREEN_OFF") runs if the script defines one.
 */
public class ScreenReceiver extends BroadcastReceiver {
    public final Application application;

    public ScreenReceiver(Application application) {
        this.application = application;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) return;
        if (application.getBridge() != null) application.getBridge().loadScreenIfPresent(intent.getAction());
    }
}
