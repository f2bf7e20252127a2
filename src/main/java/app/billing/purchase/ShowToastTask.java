package app.billing.purchase;

import android.content.Context;
import android.widget.Toast;

public final class ShowToastTask implements Runnable {
    public final JsBridge owner;
    public final String message;

    @Override
    public final void run() {
        JsBridge jsBridge = this.owner;
        String message = this.message;
        Context context = jsBridge.host.context;
        // Without a host context no toast appears and the message is dropped.
        if (context != null) {
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(context.getApplicationContext(), message, 0).show();
        }
    }

    public ShowToastTask(JsBridge jsBridge, String message) {
        this.owner = jsBridge;
        this.message = message;
    }
}
