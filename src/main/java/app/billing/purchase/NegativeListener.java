/*
 * Click handler for an alert's negative button: it loads the screen command under "negativeAction"
 * from the same alert params, then cancels the dialog.
 */
package app.billing.purchase;

import android.content.DialogInterface;

public class NegativeListener implements DialogInterface.OnClickListener {
    public final AlertRunnable alert;

    public NegativeListener(AlertRunnable alert) {
        this.alert = alert;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        alert.bridge.host.loadScreen(alert.params.optString("negativeAction"));
        dialog.cancel();
    }
}
