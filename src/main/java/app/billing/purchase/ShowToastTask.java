/*
 * Shows a short toast with the given message using the application context of the JsBridge host,
 * and does nothing when the host has no context.
 */
package app.billing.purchase;

import android.content.Context;
import android.widget.Toast;

public final class ShowToastTask implements Runnable {
    public final JsBridge owner;
    public final String message;

    @Override
    public final void run() {
        Context context = owner.host.context;
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public ShowToastTask(JsBridge jsBridge, String message) {
        this.owner = jsBridge;
        this.message = message;
    }
}
