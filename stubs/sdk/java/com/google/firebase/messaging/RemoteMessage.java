// Plain stand-in for Firebase Cloud Messaging, which cannot be had here.
// Holds only a data payload; tests build one directly from a Map.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data != null ? new HashMap<String, String>(data) : new HashMap<String, String>();
    }

    public Map<String, String> getData() {
        return data;
    }

    /** There is no sender here; always null. */
    public String getFrom() {
        return null;
    }
}
