// Stand-in for Firebase Analytics: records what it is given (userProperties, events) for tests to
// read; sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

public class FirebaseAnalytics {
    /** One logEvent call. */
    public static class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;

    /** setUserProperty calls, latest value per name. */
    public final Map<String, String> userProperties = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** logEvent calls, in order. */
    public final List<LoggedEvent> events = Collections.synchronizedList(new ArrayList<LoggedEvent>());

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserProperty(String name, String value) {
        // A null value is kept as an entry here; in Firebase it clears the property.
        userProperties.put(name, value);
    }

    public void logEvent(String name, Bundle params) {
        events.add(new LoggedEvent(name, params));
    }
}
