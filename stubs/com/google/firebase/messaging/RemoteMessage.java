// Stand-in for Firebase's received message: written from the app's calls only. Its data is built from
// a Map or from the string extras of a Bundle.
package com.google.firebase.messaging;

import android.os.Bundle;

import collection.IndexedMap;

import java.util.Map;

public final class RemoteMessage {
    private final IndexedMap<String, String> data = new IndexedMap<>();

    public RemoteMessage(Map<String, String> data) {
        this.data.putAll(data);
    }

    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            String value = extras.getString(key);
            if (value != null) {
                data.put(key, value);
            }
        }
    }

    public IndexedMap<String, String> getData() {
        return data;
    }
}
