/*
 * Checks, under Robolectric, how BillingHandler.isBillingAvailable and handleActivityResult depend
 * on three things: the store's billing service being registered with the package manager,
 * BillingHandler.billingProcessor, and the answers queued in an Answers service. Each processor
 * call installs a new c with a new Answers, so answers kept by one step never reach the next. The
 * asked list then shows which questions reached the service, and in what order.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.RemoteException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import b.d.a.a.a.c;
import start.AppTestBase;

/** isBillingAvailable's rules: the Play billing service on the phone, an initialized processor, in-app then subscription support. */
public class BillingHandlerTest extends AppTestBase {
    /** Play's billing service answering each "is billing supported" question from a queue (a null: RemoteException). */
    static class Answers implements c.BillingService {
        /**
         * Answers are taken from the front, one per question; a question beyond the queue throws
         * IndexOutOfBoundsException and fails the test, so the queue also caps how often the
         * service may be asked.
         */
        final List<Integer> answers = new ArrayList<>();
        /**
         * Each question as "apiVersion type", such as "3 inapp", in the order asked.
         */
        final List<String> asked = new ArrayList<>();

        Answers(Integer... answers) {
            for (Integer a : answers) this.answers.add(a);
        }

        @Override
        public int W5(int apiVersion, String packageName, String type) throws RemoteException {
            asked.add(apiVersion + " " + type);
            Integer answer = answers.remove(0);
            if (answer == null) throw new RemoteException("billing service died");
            return answer;
        }

        @Override
        public int y6(int apiVersion, String packageName, String purchaseToken) {
            return 0;
        }
    }

    final Application app = RuntimeEnvironment.getApplication();

    void storeOnPhone() {
        // The package manager learns the store's billing service and an intent filter for its BIND
        // action, so a query for that intent finds it.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addServiceIfNotPresent(store);
        packages.addIntentFilterForService(store, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
    }

    Answers processor(Integer... answers) {
        Answers service = new Answers(answers);
        // testService is set before the constructor runs and billingProcessor is replaced, so
        // every call here starts from a new processor.
        c.testService = service;
        BillingHandler.billingProcessor = new c(app, "key", null, BillingHandler.INSTANCE, true);
        return service;
    }

    @Test
    public void availableOnlyWithTheStoreAnInitializedProcessorAndBothKindsSupported() {
        // no processor, or the store's billing service not on the phone
        assertFalse(BillingHandler.INSTANCE.isBillingAvailable(app));
        // The store's service is not registered yet, so even a processor with answers gives false,
        // and asked stays empty: the service is not questioned before that check passes.
        Answers service = processor(0, 0);
        assertFalse(BillingHandler.INSTANCE.isBillingAvailable(app));
        assertTrue(service.asked.isEmpty());

        storeOnPhone();
        // a processor with no billing service bound (unpaid stand-in)
        c.testService = null;
        // Built with testService null, unlike the processors from processor().
        BillingHandler.billingProcessor = new c(app, "key", null, BillingHandler.INSTANCE, true);
        assertFalse(BillingHandler.INSTANCE.isBillingAvailable(app));

        // in-app unsupported: subscriptions are never asked
        service = processor(3);
        // A non-zero answer counts as unsupported, so 3 here fails the in-app question.
        assertFalse(BillingHandler.INSTANCE.isBillingAvailable(app));
        assertEquals(List.of("3 inapp"), service.asked);

        // in-app supported, subscriptions not
        service = processor(0, 3);
        assertFalse(BillingHandler.INSTANCE.isBillingAvailable(app));
        assertEquals(List.of("3 inapp", "5 subs"), service.asked);

        // both supported; the answers are kept, so the service is asked once
        service = processor(0, 0);
        // The second call would throw IndexOutOfBoundsException if it asked again, since the first
        // call used both queued answers.
        assertTrue(BillingHandler.INSTANCE.isBillingAvailable(app));
        assertTrue(BillingHandler.INSTANCE.isBillingAvailable(app));
        assertEquals(List.of("3 inapp", "5 subs"), service.asked);
    }

    @Test
    public void aDeadBillingServiceCountsAsUnsupportedAndIsAskedAgain() {
        storeOnPhone();
        // Trace: call 1 gets null for in-app (RemoteException, false); call 2 gets 0 for in-app,
        // then null for subs (false); call 3 asks only subs, gets 0 and is true.
        Answers service = processor(null, 0, null, 0);
        assertFalse(BillingHandler.INSTANCE.isBillingAvailable(app));
        assertFalse(BillingHandler.INSTANCE.isBillingAvailable(app));
        assertTrue(BillingHandler.INSTANCE.isBillingAvailable(app));
        // the in-app answer, once had, is kept
        assertEquals(List.of("3 inapp", "3 inapp", "5 subs", "5 subs"), service.asked);
    }

    @Test
    public void onlyThePurchaseFlowsResultIsTakenByBilling() {
        // Asked before processor() installs a processor in this test.
        assertFalse(BillingHandler.INSTANCE.handleActivityResult(c.PURCHASE_FLOW_REQUEST_CODE, 0, null));
        processor();
        // With a processor, a request code other than c.PURCHASE_FLOW_REQUEST_CODE is still
        // refused.
        assertFalse(BillingHandler.INSTANCE.handleActivityResult(2723, 0, null));
        assertTrue(BillingHandler.INSTANCE.handleActivityResult(c.PURCHASE_FLOW_REQUEST_CODE, 0, null));
    }
}
