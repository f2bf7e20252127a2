// Stand-in for the billing processor's purchase cache (anjlab BillingCache, shrunk name b.d.a.a.a.b_2).
// In memory only; empty unless a test's purchase (see b.d.a.a.a.c test hooks) or the test itself fills it.
package b.d.a.a.a;

import com.anjlab.android.iab.v3.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
    /** Owned purchases by product id. */
    public final Map<String, PurchaseInfo> b_4 = new HashMap<>();

    /** Reload if needed: nothing is stored elsewhere. */
    public void j() {
    }

    /** Save: nothing is stored elsewhere. */
    public void e() {
    }
}
