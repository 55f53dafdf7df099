// Stand-in for Cloud Firestore (not served by any registry): the documents of a collection
// whose field equals a value.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseFirestore db;
    final String collection;
    private final String field;
    private final Object value;

    Query(FirebaseFirestore db, String collection, String field, Object value) {
        this.db = db;
        this.collection = collection;
        this.field = field;
        this.value = value;
    }

    /**
     * The first snapshot reaches the listener synchronously, inside this call and on the calling
     * thread. Cloud Firestore instead delivers snapshot events asynchronously, on the main thread
     * by default.
     */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Listening listening = new Listening(this, listener);
        db.listening.add(listening);
        listening.deliver();
        return () -> db.listening.remove(listening);
    }

    QuerySnapshot run() {
        List<DocumentSnapshot> found = new ArrayList<>();
        synchronized (db) {
            for (Map.Entry<String, Map<String, Object>> doc : db.documents(collection).entrySet()) {
                if (field == null || Objects.equals(doc.getValue().get(field), value)) {
                    found.add(new DocumentSnapshot(doc.getKey(), doc.getValue()));
                }
            }
        }
        return new QuerySnapshot(found);
    }

    static final class Listening {
        final Query query;
        private final EventListener<QuerySnapshot> listener;

        Listening(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        void deliver() {
            listener.onEvent(query.run(), null);
        }
    }
}
