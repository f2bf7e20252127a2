// Stand-in for the in-app billing processor (anjlab BillingProcessor, shrunk name b.d.a.a.a.c).
// It answers unpaid: no billing service is bound (field d stays null), so j() is false, nothing is
// owned and no SKU details exist. Only a test's own call changes that, through the static test hooks
// below or by setting the public fields itself. No licence key is kept or checked.
package b.d.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class c {
    /** Result handler (IBillingHandler). */
    public interface c_2 {
        /** Billing set up (called by e() once a service is bound). */
        void a();

        /** Purchase history restored. Never called by this stand-in. */
        void b();

        /** A product was purchased. */
        void c(String productId, TransactionDetails details);

        /** A billing error. */
        void d(int errorCode, Throwable error);
    }

    /** The billing service behind field d. Only a test provides one. */
    public interface BillingService {
        /** Is billing of this type supported: 0 = yes. */
        int W5(int apiVersion, String packageName, String type) throws RemoteException;

        /** Consume a purchase by its token: 0 = consumed. */
        int y6(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
    }

    // ---- Test hooks: unset by default; only a test sets them. ----
    /** Bound into field d by e(). Null: no billing service. */
    public static BillingService testService;
    /** SKU details h() answers while a service is bound, by product id. Empty: none. */
    public static final Map<String, SkuDetails> testSkuDetails = new HashMap<>();
    /** When true (and a service is bound) the purchase flow's result completes the purchase; otherwise it reports error 1. */
    public static boolean testPurchaseSucceeds;

    /** Billing service; null unless a test sets it (directly or through testService). */
    public BillingService d;
    /** Package name of the app. */
    public String e;
    /** Cached one-time products. */
    public b_2 g = new b_2();
    /** Cached subscriptions. */
    public b_2 h = new b_2();
    /** Cached "one-time purchases supported". */
    public boolean k;
    /** Cached "subscriptions supported". */
    public boolean l;

    private final c_2 handler;
    private boolean initialized;

    public c(Context context, String licenseKey, String merchantId, c_2 handler, boolean bindImmediately) {
        // licenseKey and merchantId are ignored: nothing is verified here.
        this.e = context.getPackageName();
        this.handler = handler;
        if (bindImmediately) {
            e();
        }
    }

    /** Initialize: binds the test service if a test gave one; otherwise there is none. */
    public void e() {
        initialized = true;
        if (d == null && testService != null) {
            d = testService;
            if (handler != null) {
                handler.a();
            }
        }
    }

    /** isInitialized: initialized and a billing service is bound. */
    public boolean j() {
        return initialized && d != null;
    }

    /** Reload owned purchases: nothing to reload. */
    public void k() {
    }

    /** SKU details of a product (type "inapp" or "subs"); null when none. */
    public SkuDetails h(String productId, String type) {
        if (!j()) {
            return null;
        }
        return testSkuDetails.get(productId);
    }

    /** Details of an owned purchase in the given cache; null when not owned. */
    public TransactionDetails g(String productId, b_2 cache) {
        PurchaseInfo info = cache.b_4.get(productId);
        return info == null ? null : new TransactionDetails(info);
    }

    /** Request code of the purchase flow's activity result. */
    public static final int PURCHASE_FLOW_REQUEST_CODE = 32459;

    private String pendingProductId;
    private String pendingType;

    /**
     * Start a purchase flow: with a bound service the store's purchase screen is started for a result
     * (handleActivityResult finishes the flow); without one the error arrives on the main looper.
     */
    public void m(Activity activity, List<String> oldProductIds, final String productId, final String type, String payload) {
        if (!j()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    n(1, null);
                }
            });
            return;
        }
        pendingProductId = productId;
        pendingType = type;
        // Unlike anjlab's BillingProcessor, which gets a buy intent from the billing service and
        // starts its IntentSender, this stub starts an activity by a fixed action; the result must
        // still come back through handleActivityResult with PURCHASE_FLOW_REQUEST_CODE.
        activity.startActivityForResult(new android.content.Intent("com.android.vending.billing.PURCHASE")
                .putExtra("productId", productId), PURCHASE_FLOW_REQUEST_CODE);
    }

    /** The purchase flow's result: true when it was ours. It succeeds only when a test lets it. */
    public boolean handleActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (requestCode != PURCHASE_FLOW_REQUEST_CODE) {
            return false;
        }
        String productId = pendingProductId;
        pendingProductId = null;
        if (productId != null && resultCode == Activity.RESULT_OK && testPurchaseSucceeds) {
            PurchaseInfo info = new PurchaseInfo(new PurchaseData("stand-in-token:" + productId));
            ("subs".equals(pendingType) ? h : g).b_4.put(productId, info);
            if (handler != null) {
                handler.c(productId, new TransactionDetails(info));
            }
        } else {
            n(1, null);
        }
        return true;
    }

    /** Report a billing error to the handler. */
    public void n(int errorCode, Throwable error) {
        if (handler != null) {
            handler.d(errorCode, error);
        }
    }
}
