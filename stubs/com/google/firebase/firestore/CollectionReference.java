// Stand-in for Cloud Firestore (not served by any registry): a collection; added documents get
// a new random id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path, null, null);
    }

    public Query whereEqualTo(String field, Object value) {
        return new Query(db, collection, field, value);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, collection, id);
    }

    public Task<DocumentReference> add(Map<String, Object> data) {
        // Ids are 20 lowercase hex digits from a UUID; Firestore's own ids use mixed-case letters
        // and digits.
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        synchronized (db) {
            db.documents(collection).put(id, new LinkedHashMap<>(data));
        }
        db.changed(collection);
        return Tasks.forResult(document(id));
    }
}
