/*
 * Connects an in-app billing processor to the rest of the app through one shared object. The
 * processor sits in billingProcessor, and this object acts as its c.c_2 listener. Every callback
 * first calls k() on the processor when one is set; purchase results then go on to
 * purchaseListener. isBillingAvailable checks that the billing bind intent resolves and then asks
 * the processor about one-time and subscription support, and skuDetailsToJson flattens product
 * details into JSON.
 */
package ads

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.RemoteException
import android.util.Log
import b.d.a.a.a.c
import com.anjlab.android.iab.v3.SkuDetails
import com.anjlab.android.iab.v3.TransactionDetails
import org.json.JSONObject

object BillingHandler : c.c_2 {
    @JvmField
    val instance = this
    @JvmField
    var billingProcessor: c? = null
    /**
     * Called with 0, the product id and the transaction details on success, or with the error code
     * and a null id and details on failure.
     */
    @JvmField
    var purchaseListener: ((code: Int, productId: String?, details: TransactionDetails?) -> Unit)? =
            null

    override fun a() {
        billingProcessor?.k()
    }

    override fun b() {
        billingProcessor?.k()
    }

    override fun c(productId: String, details: TransactionDetails?) {
        billingProcessor?.k()
        purchaseListener?.invoke(0, productId, details)
    }

    override fun d(errorCode: Int, error: Throwable?) {
        billingProcessor?.k()
        purchaseListener?.invoke(errorCode, null, null)
    }

    /**
     * Hands an activity result to the billing processor: true when it was the purchase flow's,
     * which the processor then reports through c() or d().
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
            billingProcessor?.handleActivityResult(requestCode, resultCode, data) ?: false

    /**
     * True only when a service answers the billing bind intent and the processor, with j() true,
     * reports both one-time purchases and subscriptions; a null processor or no resolved service
     * gives false.
     */
    fun isBillingAvailable(context: Context): Boolean {
        val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        intent.setPackage("com.android.vending")
        val list: List<ResolveInfo>? = context.packageManager.queryIntentServices(intent, 0)

        return if (list != null && !list.isEmpty()) {
            // Each answer from the billing service is cached on the processor
            val inAppPurchaseSupported = billingProcessor?.let { processor ->
                if (processor.j()) {
                    if (processor.k) {
                        true
                    } else {
                        try {
                            // The W5 result is compared with 0, and the flag is written only when
                            // the call returns, so after a RemoteException it stays false and the
                            // next call retries.
                            processor.k = processor.d.W5(3, processor.e, "inapp") == 0
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                        }
                        processor.k
                    }
                } else {
                    Log.e("iabv3",
                            "Make sure BillingProcessor was initialized before calling isOneTimePurchaseSupported()")
                    false
                }
            } ?: false
            // Subscriptions are checked only after one-time support holds, so a false first answer
            // skips the second remote call.
            val subscriptionSupported = if (inAppPurchaseSupported) {
                billingProcessor?.let { processor ->
                    if (processor.l) {
                        true
                    } else {
                        try {
                            processor.l = processor.d.W5(5, processor.e, "subs") == 0
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                        }
                        processor.l
                    }
                } ?: false
            } else false

            inAppPurchaseSupported && subscriptionSupported
        } else false
    }

    /**
     * Each field is copied under a fixed key, code is always 0, and priceValue is turned into a
     * double first.
     */
    fun skuDetailsToJson(skuDetails: SkuDetails): JSONObject {
        val skuJson = JSONObject()

        skuJson.put("code", 0)
        skuJson.put("productId", skuDetails.l)
        skuJson.put("title", skuDetails.m)
        skuJson.put("description", skuDetails.n)
        skuJson.put("currency", skuDetails.p)
        skuJson.put("priceValue", skuDetails.priceValue.toDouble())
        skuJson.put("priceLong", skuDetails.y)
        skuJson.put("priceText", skuDetails.z)
        skuJson.put("introductoryPriceLong", skuDetails.A)
        skuJson.put("introductoryPriceText", skuDetails.B)
        skuJson.put("subscriptionPeriod", skuDetails.r)
        skuJson.put("subscriptionFreeTrialPeriod", skuDetails.s)
        skuJson.put("haveTrialPeriod", skuDetails.t)
        skuJson.put("introductoryPriceValue", skuDetails.u)
        skuJson.put("introductoryPricePeriod", skuDetails.v)
        skuJson.put("haveIntroductoryPeriod", skuDetails.w)

        return skuJson
    }
}
