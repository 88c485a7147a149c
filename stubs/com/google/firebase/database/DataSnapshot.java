// Replacement for the Firebase Realtime Database client (in-memory, this process), written from the app's callers.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The data at a location (or a query's result) as it was when the event was produced. The value is
 * a leaf (String, Long, Double, Boolean), an unmodifiable map of the children in this snapshot's
 * order, or null when there is nothing there.
 */
public class DataSnapshot {

    private final String key;
    final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChildren() {
        return value instanceof Map;
    }

    public long getChildrenCount() {
        return FirebaseDatabase.children(value).size();
    }

    /** The children, in this snapshot's order (by key, or the query's order). */
    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> e : FirebaseDatabase.children(value).entrySet()) {
            children.add(new DataSnapshot(e.getKey(), e.getValue()));
        }
        return children;
    }

    /** The data below this one; the path may hold several '/'-separated keys. */
    @NonNull
    public DataSnapshot child(@NonNull String path) {
        List<String> keys = FirebaseDatabase.join(new ArrayList<String>(), path);
        return new DataSnapshot(keys.get(keys.size() - 1), FirebaseDatabase.nodeAt(value, keys));
    }

    /** The last key of the location; null for the root. */
    @Nullable
    public String getKey() {
        return key;
    }

    /** The leaf value, or an unmodifiable Map of the children; null when there is nothing here. */
    @Nullable
    public Object getValue() {
        return value;
    }

    /**
     * For String: the leaf value as a String. For a plain class: an object made with its empty
     * constructor, whose fields are filled from the children of the same names. Null when there is
     * nothing here.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getValue(@NonNull Class<T> type) {
        return (T) convert(value, type);
    }

    @NonNull
    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) return value;
        if (type == String.class && !(value instanceof Map)) return String.valueOf(value);
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Integer.class || type == int.class) return n.intValue();
            if (type == Long.class || type == long.class) return n.longValue();
            if (type == Double.class || type == double.class) return n.doubleValue();
        }
        if (value instanceof Boolean && type == boolean.class) return value;
        if (value instanceof Map && !type.isPrimitive() && !type.getName().startsWith("java.")) {
            return toObject(FirebaseDatabase.children(value), type);
        }
        // A value that cannot be converted throws IllegalStateException in this stub; Firebase
        // throws DatabaseException.
        throw new IllegalStateException("Can't convert " + value.getClass().getName() + " " + value + " to " + type.getName());
    }

    private static Object toObject(Map<String, Object> children, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            // Sets every non-static, non-transient field, private ones too, and never calls
            // setters; Firebase fills public setters and public fields only.
            for (Field f : FirebaseDatabase.fields(type)) {
                Object child = children.get(f.getName());
                if (child != null) f.set(object, convert(child, f.getType()));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't make a " + type.getName() + " from " + children, e);
        }
    }
}
