/*
 * Sets the install referrer through system properties for the whole class, then reads back through
 * the script engine what the app stored and checks the parsed fields.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import live.coconut.Await;
import start.AppTestBase;

/** The install referrer the app reads at start (the referrer service's stand-in reports the setting). */
public class ReferrerReaderTest extends AppTestBase {
    @BeforeClass
    public static void referrer() {
        // "%20" must come back decoded as a space, and "flag" has no "=".
        System.setProperty("referrer.install", "utm_source=google%20play&flag&utm_medium=organic");
        System.setProperty("referrer.click_timestamp_seconds", "1700000000");
    }

    @AfterClass
    public static void noReferrer() {
        // Cleared so later test classes run without a referrer.
        System.clearProperty("referrer.install");
        System.clearProperty("referrer.click_timestamp_seconds");
    }

    @Test
    public void theStartedAppStoresTheParsedReferrer() throws Exception {
        // as scripts read it: SYSTEM.CONFIG
        org.liquidplayer.javascript.JSContext js = new app.api.request.JsEngine().context;
        String stored = Await.value(() -> {
            String value = js.evaluateScript("SYSTEM.CONFIG('DSP_NDDTD')").toString();
            // null until the stored value is a JSON object, so the wait goes on for up to 10 s.
            return value.startsWith("{") ? value : null;
        }, 10);
        assertNotNull(stored);
        JSONObject referrer = new JSONObject(stored);
        assertEquals("google play", referrer.getJSONObject("rf").getString("utm_source"));
        assertEquals("organic", referrer.getJSONObject("rf").getString("utm_medium"));
        assertEquals("", referrer.getJSONObject("rf").getString("flag"));   // a part without a value
        assertEquals(1700000000L, referrer.getLong("cTime"));
    }
}
