// Stand-in for Cloud Firestore (not served by any registry): one document; a dotted field path
// updates a field inside a map field.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    /**
     * Returns an already completed task read from memory, whereas Firestore's task completes
     * later.
     */
    public Task<DocumentSnapshot> get() {
        synchronized (db) {
            return Tasks.forResult(new DocumentSnapshot(id, db.documents(collection).get(id)));
        }
    }

    public Task<Void> update(String field, Object value) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put(field, value);
        return update(fields);
    }

    @SuppressWarnings("unchecked")
    public Task<Void> update(Map<String, Object> fields) {
        synchronized (db) {
            Map<String, Object> doc = db.documents(collection).get(id);
            if (doc == null) {
                return Tasks.forException(new FirebaseFirestoreException("No document to update: " + collection + "/" + id));
            }
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                String[] path = entry.getKey().split("\\.");
                Map<String, Object> target = doc;
                for (int i = 0; i < path.length - 1; i++) {
                    Object next = target.get(path[i]);
                    if (!(next instanceof Map)) {
                        next = new LinkedHashMap<String, Object>();
                        target.put(path[i], next);
                    }
                    target = (Map<String, Object>) next;
                }
                target.put(path[path.length - 1], entry.getValue());
            }
        }
        db.changed(collection);
        return Tasks.forResult(null);
    }
}
