// Stand-in for the Firebase Realtime Database SDK (not served by any registry): a path in the
// in-memory tree. Objects are stored as maps of their getters' values; listeners are called on
// the calling thread, since the data is at hand, and a value listener again after each write.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path.replaceAll("^/+|/+$", "").split("/+");
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, String.join("/", path) + "/" + pathString);
    }

    /**
     * Returns no Task, unlike the real setValue.
     */
    public void setValue(Object value) {
        synchronized (database) {
            Map<String, Object> node = database.root;
            for (int i = 0; i < path.length - 1; i++) {
                Object next = node.get(path[i]);
                if (!(next instanceof Map)) {
                    next = new LinkedHashMap<String, Object>();
                    node.put(path[i], next);
                }
                node = castMap(next);
            }
            if (value == null) {
                node.remove(path[path.length - 1]);
            } else {
                node.put(path[path.length - 1], toStored(value));
            }
        }
        // Only listeners on this path or on one of its ancestors are called; a listener below the
        // written path is not, though the real SDK would notify it.
        for (Map.Entry<String, ValueEventListener> entry : database.listeners) {
            String written = String.join("/", path) + "/";
            if (written.startsWith(entry.getKey() + "/")) {
                new DatabaseReference(database, entry.getKey()).addListenerForSingleValueEvent(entry.getValue());
            }
        }
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object value;
        synchronized (database) {
            value = database.root;
            for (String key : path) {
                value = value instanceof Map ? castMap(value).get(key) : null;
            }
        }
        listener.onDataChange(new DataSnapshot(path[path.length - 1], value));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listeners.add(new java.util.AbstractMap.SimpleEntry<>(String.join("/", path), listener));
        addListenerForSingleValueEvent(listener);
        return listener;
    }

    /**
     * Objects become maps through public getters only, so public fields are left out, and a List
     * is not kept as a list as the real SDK keeps it.
     */
    private static Object toStored(Object value) {
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Map) {
            return value;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Method method : value.getClass().getMethods()) {
            String name = method.getName();
            if (method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers())
                    || method.isAnnotationPresent(Exclude.class) || name.equals("getClass")) {
                continue;
            }
            String property;
            if (name.startsWith("get") && name.length() > 3) {
                property = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2) {
                property = name.substring(2);
            } else {
                continue;
            }
            try {
                map.put(Character.toLowerCase(property.charAt(0)) + property.substring(1),
                        toStored(method.invoke(value)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot store " + name, e);
            }
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object value) {
        return (Map<String, Object>) value;
    }
}
