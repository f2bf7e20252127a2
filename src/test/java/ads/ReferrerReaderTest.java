package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.billing.purchase.SystemBridge;
import live.coconut.Await;
import start.AppTestBase;

/** The install referrer the app reads at start (the referrer service's stand-in reports the setting). */
public class ReferrerReaderTest extends AppTestBase {
    @BeforeClass
    public static void referrer() {
        System.setProperty("referrer.install", "utm_source=google%20play&utm_medium=organic");
        System.setProperty("referrer.click_timestamp_seconds", "1700000000");
    }

    @AfterClass
    public static void noReferrer() {
        System.clearProperty("referrer.install");
        System.clearProperty("referrer.click_timestamp_seconds");
    }

    @Test
    public void theStartedAppStoresTheParsedReferrer() throws Exception {
        String stored = Await.value(() -> SystemBridge.getConfigPreferences().getString("DSP_NDDTD", null), 10);
        assertNotNull(stored);
        JSONObject referrer = new JSONObject(stored);
        assertEquals("google play", referrer.getJSONObject("rf").getString("utm_source"));
        assertEquals("organic", referrer.getJSONObject("rf").getString("utm_medium"));
        assertEquals(1700000000L, referrer.getLong("cTime"));
    }
}
