// Stand-in for Cloud Firestore (not served by any registry): an in-memory store per process;
// snapshot listeners are called on the calling thread, at once and after every write to their
// collection.
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Collection path to document id to fields. */
    final Map<String, Map<String, Map<String, Object>>> collections = new LinkedHashMap<>();
    final List<Query.Listening> listening = new CopyOnWriteArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    synchronized Map<String, Map<String, Object>> documents(String collection) {
        return collections.computeIfAbsent(collection, c -> new LinkedHashMap<>());
    }

    void changed(String collection) {
        for (Query.Listening l : listening) {
            if (l.query.collection.equals(collection)) {
                l.deliver();
            }
        }
    }
}
