/*
 * Maps a purchase result code to a screen on the JsBridge host, then hides the HUD.
 */
package app.billing.purchase;

import com.anjlab.android.iab.v3.TransactionDetails;

/**
 * Same result mapping as PurchaseResultCallback, under another name.
 */
public final class PurchaseFinishedCallback implements kotlin.jvm.functions.Function3 {
    public final JsBridge owner;
    public final String successMessage;
    public final String failureMessage;

    @Override
    public final Object invoke(Object codeValue, Object idValue, Object detailsValue) {
        JsBridge handler = this.owner;
        String successMessage = this.successMessage;
        String failureMessage = this.failureMessage;
        Integer code = (Integer) codeValue;
        String purchasedId = (String) idValue;
        TransactionDetails transactionDetails = (TransactionDetails) detailsValue;
        // Only code 0 loads the success screen; any other code, such as the -1 that
        // LaunchPurchaseTask sends when billing is not ready, loads the failure screen.
        if (code.intValue() == 0) {
            handler.host.loadScreen(successMessage);
        } else {
            handler.host.loadScreen(failureMessage);
        }
        // The HUD is hidden on both outcomes, after the screen load has been requested.
        handler.SHOW_HUD(false);
        return kotlin.Unit.INSTANCE;
    }

    public PurchaseFinishedCallback(JsBridge handler, String successMessage, String failureMessage) {
        this.owner = handler;
        this.successMessage = successMessage;
        this.failureMessage = failureMessage;
    }
}
