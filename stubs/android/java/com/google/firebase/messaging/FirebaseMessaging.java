// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: no Google servers here; the topics
// subscribed to are kept in a set so the settings screen's effect can be seen.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private static final Set<String> subscribedTopics = new TreeSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public static Set<String> getSubscribedTopics() {
        return subscribedTopics;
    }

    /**
     * Any name is accepted; Firebase rejects names outside its topic pattern.
     */
    public Task<Void> subscribeToTopic(String topic) {
        subscribedTopics.add(topic);
        return new Task<>();
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        subscribedTopics.remove(topic);
        return new Task<>();
    }
}
