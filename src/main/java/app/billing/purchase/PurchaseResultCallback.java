/*
 * Receives the outcome of a purchase started by LaunchPurchaseTask, which either registers it as
 * the billing listener or calls it itself with -1 when billing is unavailable.
 */
package app.billing.purchase;

import com.anjlab.android.iab.v3.TransactionDetails;

public final class PurchaseResultCallback implements kotlin.jvm.functions.Function3 {
    public final JsBridge owner;
    public final String successMessage;
    public final String failureMessage;

    @Override
    public final Object invoke(Object codeValue, Object idValue, Object detailsValue) {
        JsBridge jsBridge = this.owner;
        String successMessage = this.successMessage;
        String failureMessage = this.failureMessage;
        Integer code = (Integer) codeValue;
        String purchasedId = (String) idValue;
        TransactionDetails transactionDetails = (TransactionDetails) detailsValue;
        // Code 0 selects the success screen and every other code the failure screen;
        // LaunchPurchaseTask creates this callback only with non-null messages.
        if (code.intValue() == 0) {
            jsBridge.host.loadScreen(successMessage);
        } else {
            jsBridge.host.loadScreen(failureMessage);
        }
        // Runs after either screen load and closes the HUD that LaunchPurchaseTask opened before
        // starting the purchase.
        jsBridge.SHOW_HUD(false);
        return kotlin.Unit.INSTANCE;
    }

    public PurchaseResultCallback(JsBridge jsBridge, String successMessage, String failureMessage) {
        this.owner = jsBridge;
        this.successMessage = successMessage;
        this.failureMessage = failureMessage;
    }
}
