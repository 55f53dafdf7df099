// Stand-in for the Firebase Realtime Database SDK (not served by any registry): the value at a
// path; getValue(Class) fills an object's fields of the same names as the stored keys.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        Object child = value instanceof Map ? DatabaseReference.castMap(value).get(path) : null;
        return new DataSnapshot(path, child);
    }

    /**
     * Children come in the order they were written, whereas the real SDK returns them sorted by
     * key.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (String childKey : DatabaseReference.castMap(value).keySet()) {
                children.add(child(childKey));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }

    /**
     * Fields are set directly by name, including private and inherited ones, and setters are never
     * called; the real SDK maps only through public setters and public fields.
     */
    public <T> T getValue(Class<T> valueType) {
        if (value == null || valueType.isInstance(value)) {
            return valueType.cast(value);
        }
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T result = constructor.newInstance();
            for (Map.Entry<String, Object> entry : DatabaseReference.castMap(value).entrySet()) {
                Field field = findField(valueType, entry.getKey());
                if (field == null) {
                    continue;
                }
                field.setAccessible(true);
                Object stored = entry.getValue();
                if (stored instanceof Number && field.getType() == int.class) {
                    field.setInt(result, ((Number) stored).intValue());
                } else if (stored instanceof Number && field.getType() == double.class) {
                    field.setDouble(result, ((Number) stored).doubleValue());
                } else {
                    field.set(result, stored);
                }
            }
            return result;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new DatabaseException("Cannot read " + valueType.getName() + ": " + e);
        }
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
