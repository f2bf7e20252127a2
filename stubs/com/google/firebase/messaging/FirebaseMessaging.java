// Stand-in for Firebase Cloud Messaging: records the topic calls (subscribed, unsubscribed) for
// tests to read; contacts nothing. The app does not use the calls' results, so they return nothing.
package com.google.firebase.messaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    /** subscribeToTopic calls, in order. */
    public final List<String> subscribed = Collections.synchronizedList(new ArrayList<String>());
    /** unsubscribeFromTopic calls, in order. */
    public final List<String> unsubscribed = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Records any topic, null included; Firebase checks topic names against its allowed pattern.
     */
    public void subscribeToTopic(String topic) {
        subscribed.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        unsubscribed.add(topic);
    }
}
