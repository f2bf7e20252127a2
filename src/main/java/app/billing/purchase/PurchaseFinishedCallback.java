package app.billing.purchase;

import com.anjlab.android.iab.v3.TransactionDetails;

/**
 * Same result mapping as PurchaseResultCallback, but reaches the bridge through a
 * JsBridge.Handler.
 */
public final class PurchaseFinishedCallback implements h.q.b.q {
    public final JsBridge.Handler owner;
    public final String successMessage;
    public final String failureMessage;

    @Override
    public final Object a(Object codeValue, Object idValue, Object detailsValue) {
        JsBridge.Handler handler = this.owner;
        String successMessage = this.successMessage;
        String failureMessage = this.failureMessage;
        Integer code = (Integer) codeValue;
        String purchasedId = (String) idValue;
        TransactionDetails transactionDetails = (TransactionDetails) detailsValue;
        // Code 0 evaluates successMessage and any other code failureMessage; the HUD is hidden on
        // both paths.
        if (code.intValue() == 0) {
            handler.bridge.host.evaluate(successMessage);
        } else {
            handler.bridge.host.evaluate(failureMessage);
        }
        handler.bridge.SHOW_HUD(false);
        return null;
    }

    public PurchaseFinishedCallback(JsBridge.Handler handler, String successMessage, String failureMessage) {
        this.owner = handler;
        this.successMessage = successMessage;
        this.failureMessage = failureMessage;
    }
}
