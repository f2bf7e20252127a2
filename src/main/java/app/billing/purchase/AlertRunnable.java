/*
 * Builds and shows a dialog that cannot be cancelled, using a JSON object's title, message and up
 * to three optional button labels. Each button gets a listener that reads its own action key from
 * the same params. The bridge posts this to the main thread, and it does nothing once the host
 * activity is gone.
 */
package app.billing.purchase;

import android.app.AlertDialog;

import org.json.JSONObject;

public class AlertRunnable implements Runnable {
    public final JSONObject params;
    public final JsBridge bridge;

    public AlertRunnable(JsBridge bridge, JSONObject params) {
        this.bridge = bridge;
        this.params = params;
    }

    @Override
    public void run() {
        if (bridge.host.activity == null) return;

        AlertDialog.Builder alert = new AlertDialog.Builder(bridge.host.activity);
        alert.setTitle(params.optString("title"));
        alert.setMessage(params.optString("message")).setCancelable(false);

        // A button appears only when its label key is present, so an alert with no label keys has
        // no buttons and cannot be dismissed.
        if (params.has("positive")) {
            alert.setPositiveButton(params.optString("positive"), new PositiveListener(this));
        }

        if (params.has("negative")) {
            alert.setNegativeButton(params.optString("negative"), new NegativeListener(this));
        }

        if (params.has("neutral")) {
            alert.setNeutralButton(params.optString("neutral"), new NeutralListener(this));
        }

        AlertDialog host = alert.create();
        host.show();
    }
}
