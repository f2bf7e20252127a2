/*
 * Runs one script through a new JsEngine and checks what the analytics and messaging instances
 * recorded: a user property, one logged event with its typed parameters, one topic subscribed and
 * one unsubscribed. All three script statements are evaluated in one call, and the assertions read
 * the recorded state right after it, with no waiting.
 */
package app.billing.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;

import java.util.List;

import app.api.request.JsEngine;
import live.coconut.Application;
import start.AppTestBase;

/** The FIREBASE module as a script calls it. */
public class FirebaseModuleTest extends AppTestBase {
    @Test
    public void aScriptSetsPropertiesLogsEventsAndFollowsTopics() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(Application.instance);
        new JsEngine().context.evaluateScript("FIREBASE.USER_PROPERTY('plan', 'free');\n"
                + "FIREBASE.LOG_EVENT('played', {count: 3, ratio: 1.5, title: 'Tone A', liked: true, at: 1700000000123});\n"
                + "FIREBASE.REG_TOPIC('news'); FIREBASE.REMOVE_TOPIC('offers');");
        assertEquals("free", analytics.userProperties.get("plan"));
        assertEquals(1, analytics.events.size());
        assertEquals("played", analytics.events.get(0).name);
        Bundle params = analytics.events.get(0).params;
        assertEquals(3, params.getInt("count"));
        // The same script number type arrives as two Bundle types by size: 3 is read back with
        // getInt, while 1700000000123, too large for an int, is read back with getLong.
        assertEquals(1700000000123L, params.getLong("at"));
        assertEquals(1.5, params.getDouble("ratio"), 0);
        assertEquals("Tone A", params.getString("title"));
        // A script boolean is not stored as a Bundle boolean: it arrives as the string "true".
        assertEquals("true", params.getString("liked"));
        List<String> subscribed = FirebaseMessaging.getInstance().subscribed;
        // Only the last subscribed entry is checked, so topics added to the list before the script
        // ran cannot fail the test.
        assertEquals("news", subscribed.get(subscribed.size() - 1));
        assertTrue(FirebaseMessaging.getInstance().unsubscribed.contains("offers"));
    }
}
