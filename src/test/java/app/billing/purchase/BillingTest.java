/*
 * Drives a script screen's billing actions and reads each outcome from the toast the action ends
 * in. Each test opens TangramActivity on the detail screen and waits for its bridge, then feeds
 * action strings through loadScreen. run waits for a new toast. buy also stops at the purchase
 * flow started for result and answers it the way the system would. With no billing service
 * registered, every call takes the unpaid path. playBilling registers the service with the package
 * manager and hands a PlayBilling to c. Together with c's static testSkuDetails and
 * testPurchaseSucceeds, it is set up before the screen it affects is opened.
 */
package app.billing.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;

import com.anjlab.android.iab.v3.SkuDetails;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ads.BillingHandler;
import b.d.a.a.a.c;
import live.coconut.Await;
import live.coconut.react567.TangramActivity;
import start.AppTestBase;

/**
 * NATIVE's billing calls as the stand-in script makes them (its actions subscribe_details, purchase_details,
 * subscribe, buy, consume, is_subscribed show the answer or the command the call ends in as a toast), on a
 * script screen, against the billing stand-in: unpaid by default, or with a Play billing service a test provides.
 */
public class BillingTest extends AppTestBase {
    /** Play's billing service as a test provides it: everything supported, every consume succeeds. */
    static class PlayBilling implements c.BillingService {
        /**
         * Tokens passed to y6, in call order. A test counts them to see how many consumes reached
         * the service; repeated tokens are kept twice.
         */
        final List<String> consumed = new ArrayList<>();

        /**
         * Answers 0 whatever the version, package and type.
         */
        @Override
        public int W5(int apiVersion, String packageName, String type) {
            return 0;
        }

        /**
         * The token is recorded before answering 0, so a consume that reaches this method always
         * counts even if the screen then fails.
         */
        @Override
        public int y6(int apiVersion, String packageName, String purchaseToken) {
            consumed.add(purchaseToken);
            return 0;
        }
    }

    /**
     * The screen under test, replaced on every openScreen. After finish, a new one is opened
     * before run is used again.
     */
    TangramActivity activity;

    /** The Play Store's billing service is on the phone, answering as {@code service}. */
    static PlayBilling playBilling() {
        // With both the service and a filter for its BIND action registered, an intent with that
        // action resolves to this component.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // addServiceIfNotPresent lets a test call playBilling more than once without registering
        // the component twice.
        packages.addServiceIfNotPresent(store);
        packages.addIntentFilterForService(store, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        PlayBilling service = new PlayBilling();
        // A static field of c, so the service holds for every screen opened afterwards in the same
        // test.
        c.testService = service;
        return service;
    }

    /**
     * setup takes the activity through its lifecycle. The wait for a non-null screenObject means
     * loadScreen is never called on a screen that is not yet built.
     */
    void openScreen() throws Exception {
        activity = Robolectric.buildActivity(TangramActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TangramActivity.class).putExtra("id", "SCREEN.DETAIL.REQUEST")).setup().get();
        assertNotNull(Await.value(() -> activity.bridge.screenObject, 20));
    }

    /** Runs a script action and gives the text of the toast it ends in. */
    String run(String action) throws Exception {
        // The count is taken before the action, so only a toast shown by this action can end the
        // wait.
        int before = ShadowToast.shownToastCount();
        activity.bridge.loadScreen(action);
        assertNotNull(action, Await.value(() -> ShadowToast.shownToastCount() > before, 20));
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Only the most recent dialog is checked: false when none was shown or it was dismissed.
     */
    static boolean hudShowing() {
        Dialog hud = ShadowDialog.getLatestDialog();
        return hud != null && hud.isShowing();
    }

    @Test
    public void detailsAnswerMinusTwoWithoutIdUnavailableWhileUnpaidAndTheSkuJsonOtherwise() throws Exception {
        openScreen();
        // With no product id, both details actions answer code -2 before any billing service is
        // consulted.
        assertEquals(-2, new JSONObject(run("subscribe_details")).getInt("code"));
        assertEquals(-2, new JSONObject(run("purchase_details")).getInt("code"));
        // unpaid: no billing service
        assertEquals(-1, new JSONObject(run("subscribe_details:premium")).getInt("code"));
        // Unpaid purchase details come back as the text null, not as an object with a code.
        assertEquals("null", run("purchase_details:coins"));
        // Finished before the service is registered, so the next screen is built from scratch.
        activity.finish();

        playBilling();
        // The values set here are what the details JSON must echo below; for example 1990000 comes
        // back as priceLong.
        SkuDetails premium = new SkuDetails();
        premium.l = "premium";
        premium.m = "Premium";
        premium.z = "$1.99";
        premium.y = 1990000;
        premium.r = "P1M";
        premium.t = true;
        c.testSkuDetails.put("premium", premium);
        // Cleared once the service and details are in place, and only then is the second screen
        // opened.
        BillingHandler.billingProcessor = null;
        openScreen();
        JSONObject json = new JSONObject(run("subscribe_details:premium"));
        assertEquals(0, json.getInt("code"));
        assertEquals("premium", json.getString("productId"));
        assertEquals("Premium", json.getString("title"));
        assertEquals("$1.99", json.getString("priceText"));
        assertEquals(1990000, json.getLong("priceLong"));
        assertEquals("P1M", json.getString("subscriptionPeriod"));
        assertTrue(json.getBoolean("haveTrialPeriod"));
        assertEquals("premium", new JSONObject(run("purchase_details:premium")).getString("productId"));
        // a product the store has no details for
        assertEquals(-1, new JSONObject(run("subscribe_details:unknown")).getInt("code"));
        assertEquals("null", run("purchase_details:unknown"));
    }

    @Test
    public void unpaidPurchasesAndSubscriptionsEndInTheirErrorCommand() throws Exception {
        openScreen();
        assertEquals("Not bought coins", run("buy:coins"));
        assertFalse(hudShowing());
        assertEquals("Not subscribed premium", run("subscribe:premium"));
        assertFalse(hudShowing());
        // An unpaid subscription check answers Revoked rather than an error command.
        assertEquals("Revoked premium", run("is_subscribed:premium"));
        assertEquals("Not consumed coins", run("consume:coins"));
        // No purchase or consume on the unpaid path starts the store's screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // a missing product id loads the error command at once, with no HUD
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertEquals("Not bought undefined", run("buy"));
        assertEquals("Not subscribed undefined", run("subscribe"));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aPurchaseTheStoreCompletesReachesItsCommandThroughTheActivityResult() throws Exception {
        PlayBilling service = playBilling();
        // Set before openScreen, like the service, so the screen sees both.
        c.testPurchaseSucceeds = true;
        openScreen();

        assertEquals("Bought coins", buy("buy:coins", Activity.RESULT_OK));
        assertFalse(hudShowing());
        assertEquals("Subscribed premium", buy("subscribe:premium", Activity.RESULT_OK));
        assertFalse(hudShowing());
        // After subscribing, premium answers Premium; other was never bought and answers Revoked.
        assertEquals("Premium premium", run("is_subscribed:premium"));
        assertEquals("Revoked other", run("is_subscribed:other"));

        assertEquals("Consumed coins", run("consume:coins"));
        // Exactly one consume reached y6. The second consume of the same product below is refused.
        assertEquals(1, service.consumed.size());
        assertEquals("Not consumed coins", run("consume:coins"));

        // the user backs out of the store's screen
        assertEquals("Not bought gems", buy("buy:gems", Activity.RESULT_CANCELED));
        assertFalse(hudShowing());
    }

    /** Runs a purchase action up to the store's screen, then gives the store's result as the system would. */
    String buy(String action, int resultCode) throws Exception {
        int before = ShadowToast.shownToastCount();
        activity.bridge.loadScreen(action);
        ShadowActivity.IntentForResult flow = Await.value(() -> shadowOf(activity).getNextStartedActivityForResult(), 20);
        assertNotNull(action, flow);
        // The flow is started with c's request code. receiveResult below delivers the result under
        // that same request.
        assertEquals(c.PURCHASE_FLOW_REQUEST_CODE, flow.requestCode);
        // The HUD shows and no toast has appeared yet, so the action waits for the store's answer
        // rather than ending early.
        assertTrue(hudShowing());
        assertEquals(before, ShadowToast.shownToastCount());
        // The data intent is empty. In this class only resultCode differs between the OK and
        // cancelled purchases.
        shadowOf(activity).receiveResult(flow.intent, resultCode, new Intent());
        assertNotNull(Await.value(() -> ShadowToast.shownToastCount() > before, 20));
        return ShadowToast.getTextOfLatestToast();
    }
}
