// Stand-in for Firebase Cloud Messaging's RemoteMessage: a data-only message built from a map.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    /**
     * A null map stays null here, while Firebase's getData never returns null.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /** No sender here. */
    public String getFrom() {
        return null;
    }

    public Map<String, String> getData() {
        return data;
    }
}
