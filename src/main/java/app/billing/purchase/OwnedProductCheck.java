/*
 * Checks whether a product id is a key in the b_4 map of the billing processor's h cache and loads
 * the owned or not-owned screen on the JsBridge host; a null static processor counts as not owned.
 */
package app.billing.purchase;

import ads.BillingHandler;

public final class OwnedProductCheck implements Runnable {
    public final JsBridge owner;
    public final String productId;
    public final String ownedMessage;
    public final String notOwnedMessage;

    @Override
    public final void run() {
        JsBridge jsBridge = this.owner;
        String productId = this.productId;
        String ownedMessage = this.ownedMessage;
        String notOwnedMessage = this.notOwnedMessage;
        b.d.a.a.a.c billingProcessor = BillingHandler.billingProcessor;
        boolean owned;
        if (billingProcessor != null) {
            b.d.a.a.a.b_2 cache = billingProcessor.h;
            // j() runs on the cache before its b_4 map is read, the same order ConsumePurchaseTask
            // uses.
            cache.j();
            owned = cache.b_4.containsKey(productId);
        } else {
            owned = false;
        }
        // If the message for the result is null, no screen is loaded.
        if (owned) {
            if (ownedMessage != null) {
                jsBridge.host.loadScreen(ownedMessage);
            }
        } else if (notOwnedMessage != null) {
            jsBridge.host.loadScreen(notOwnedMessage);
        }
    }

    public OwnedProductCheck(JsBridge jsBridge, String productId, String ownedMessage, String notOwnedMessage) {
        this.owner = jsBridge;
        this.productId = productId;
        this.ownedMessage = ownedMessage;
        this.notOwnedMessage = notOwnedMessage;
    }
}
