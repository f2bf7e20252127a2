/*
 * Starts an in-app purchase flow for a product and shows the HUD until PurchaseResultCallback
 * reports the outcome as a success or failure screen. The purchase starts only when the static
 * billing processor is non-null, passes j() and reports billing as available for the application
 * context. Otherwise the callback is invoked directly with code -1, which loads the failure screen
 * and hides the HUD again.
 */
package app.billing.purchase;

import android.app.Activity;
import android.content.Context;

import ads.BillingHandler;

public final class LaunchPurchaseTask implements Runnable {
    public final JsBridge owner;
    public final String productId;
    public final String successMessage;
    public final String failureMessage;

    @Override
    public final void run() {
        JsBridge jsBridge = this.owner;
        String productId = this.productId;
        String successMessage = this.successMessage;
        String failureMessage = this.failureMessage;
        // All three strings are required; if any is null, the HUD is never shown and only a
        // non-null failure message is loaded.
        if (productId != null && successMessage != null && failureMessage != null) {
            jsBridge.SHOW_HUD(true);
            BillingHandler billingHandler = BillingHandler.INSTANCE;
            Activity activity = jsBridge.host.activity;
            PurchaseResultCallback purchaseResultCallback = new PurchaseResultCallback(jsBridge, successMessage, failureMessage);
            b.d.a.a.a.c billingProcessor = BillingHandler.billingProcessor;
            if (billingProcessor != null && billingProcessor.j()) {
                Context applicationContext = activity.getApplicationContext();
                if (billingHandler.isBillingAvailable(applicationContext)) {
                    // The callback goes into a static field before m is called, so each later
                    // launch replaces it.
                    BillingHandler.purchaseListener = purchaseResultCallback;
                    billingProcessor.m(activity, null, productId, "inapp", null);
                    return;
                }
            }
            // Billing not ready: report the purchase as failed
            purchaseResultCallback.invoke(-1, productId, null);
        } else if (failureMessage != null) {
            jsBridge.host.loadScreen(failureMessage);
        }
    }

    public LaunchPurchaseTask(JsBridge jsBridge, String productId, String successMessage, String failureMessage) {
        this.owner = jsBridge;
        this.productId = productId;
        this.successMessage = successMessage;
        this.failureMessage = failureMessage;
    }
}
