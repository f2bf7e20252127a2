/*
 * Consumes a purchased product through the shared static billing processor, then loads one of two
 * screens on the JsBridge host depending on the outcome. The consume call is made only when the
 * processor is non-null, j() returns true, a TransactionDetails is found for the product and its
 * token is non-empty. Every other path, including a non-zero result code or a thrown exception,
 * counts as a failure.
 */
package app.billing.purchase;

import android.text.TextUtils;
import android.util.Log;

import ads.BillingHandler;

import com.anjlab.android.iab.v3.TransactionDetails;

public final class ConsumePurchaseTask implements Runnable {
    public final JsBridge owner;
    public final String productId;
    public final String successMessage;
    public final String failureMessage;

    @Override
    public final void run() {
        // Stays false unless the consume call returns 0, so every early exit falls through to the
        // failure screen.
        boolean consumed = false;
        JsBridge jsBridge = this.owner;
        String productId = this.productId;
        String successMessage = this.successMessage;
        String failureMessage = this.failureMessage;
        b.d.a.a.a.c billingProcessor = BillingHandler.billingProcessor;
        if (billingProcessor != null && billingProcessor.j()) {
            try {
                TransactionDetails details = billingProcessor.g(productId, billingProcessor.g);
                if (details != null) {
                    String token = details.p.n.r;
                    if (!TextUtils.isEmpty(token)) {
                        // A result code of 0 counts as success; any other value is passed to n
                        // with a null second argument and logged with the product id.
                        int resultCode = billingProcessor.d.y6(3, billingProcessor.e, token);
                        if (resultCode == 0) {
                            b.d.a.a.a.b_2 cache = billingProcessor.g;
                            cache.j();
                            // Drop the consumed product from the local cache
                            if (cache.b_4.containsKey(productId)) {
                                cache.b_4.remove(productId);
                                // Runs only when an entry was actually removed, so a product
                                // missing from the cache causes no e() call.
                                cache.e();
                            }
                            Log.d("iabv3", "Successfully consumed " + productId + " purchase.");
                            consumed = true;
                        } else {
                            billingProcessor.n(resultCode, null);
                            Log.e("iabv3", String.format("Failed to consume %s: %d", productId, Integer.valueOf(resultCode)));
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("iabv3", "Error in consumePurchase", e);
                // The exception is passed on with code 111 and consumed stays false, so the
                // failure screen follows.
                billingProcessor.n(111, e);
            }
        }
        // If the message for the chosen outcome is null, no screen is loaded at all.
        if (consumed) {
            if (successMessage != null) {
                jsBridge.host.loadScreen(successMessage);
            }
        } else if (failureMessage != null) {
            jsBridge.host.loadScreen(failureMessage);
        }
    }

    public ConsumePurchaseTask(JsBridge jsBridge, String productId, String successMessage, String failureMessage) {
        this.owner = jsBridge;
        this.productId = productId;
        this.successMessage = successMessage;
        this.failureMessage = failureMessage;
    }
}
