// Stand-in for Cloud Firestore (not served by any registry): a document's id and fields;
// toObject fills the fields of the same names.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data == null ? null : new LinkedHashMap<>(data);
    }

    public String getId() {
        return id;
    }

    /** The fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return data;
    }

    public <T> T toObject(Class<T> valueType) {
        if (data == null) {
            return null;
        }
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T result = constructor.newInstance();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                try {
                    Field field = valueType.getDeclaredField(entry.getKey());
                    field.setAccessible(true);
                    field.set(result, entry.getValue() instanceof Map
                            ? new LinkedHashMap<>((Map<?, ?>) entry.getValue()) : entry.getValue());
                } catch (NoSuchFieldException e) {
                    // a field the class does not map
                }
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot map to " + valueType.getName(), e);
        }
    }
}
