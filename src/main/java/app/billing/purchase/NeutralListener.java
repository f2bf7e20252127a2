/*
 * Click handler for an alert's neutral button: it loads the screen command under "neutralAction"
 * from the same alert params, then cancels the dialog.
 */
package app.billing.purchase;

import android.content.DialogInterface;

public class NeutralListener implements DialogInterface.OnClickListener {
    public final AlertRunnable alert;

    public NeutralListener(AlertRunnable alert) {
        this.alert = alert;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        alert.bridge.host.loadScreen(alert.params.optString("neutralAction"));
        dialog.cancel();
    }
}
