/*
 * Click handler for an alert's positive button: it loads the screen command under "positiveAction"
 * from the same alert params, then cancels the dialog.
 */
package app.billing.purchase;

import android.content.DialogInterface;

public class PositiveListener implements DialogInterface.OnClickListener {
    public final AlertRunnable alert;

    public PositiveListener(AlertRunnable alert) {
        this.alert = alert;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        alert.bridge.host.loadScreen(alert.params.optString("positiveAction"));
        dialog.cancel();
    }
}
