// Replacement for the Firebase Realtime Database client (in-memory, this process), written from the app's callers.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The one database of the process: a tree plus the listeners attached to it. A leaf is a String,
 * Long, Double or Boolean; an inner node is an unmodifiable map ordered by key (plain string
 * order) and never empty. Nodes are never changed: a write builds a new root that shares the
 * untouched branches, so a snapshot holds nodes without copying them and never sees later writes.
 * Every event is worked out when the write or the attach happens and is delivered later on the
 * main looper (Task.post), never inside the call.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushId = System.currentTimeMillis() * 1000;

    private FirebaseDatabase() {
    }

    @NonNull
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    @NonNull
    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    @NonNull
    public DatabaseReference getReference(@NonNull String path) {
        return getReference().child(path);
    }

    /** A new key, greater (as a string) than every key made before it in this process. */
    synchronized String nextPushKey() {
        // Keys here are '-' and 19 decimal digits of a counter seeded from the clock times 1000,
        // e.g. counter 5000 gives "-0000000000000005001"; Firebase push keys are 20 characters
        // mixing time and randomness.
        return String.format(Locale.ROOT, "-%019d", ++lastPushId);
    }

    /** Applies the writes (path to value, null removes) as one change and queues the events it causes. */
    Task<Void> write(Map<List<String>, Object> writes) {
        Map<List<String>, Object> nodes = new LinkedHashMap<>();
        for (Map.Entry<List<String>, Object> w : writes.entrySet()) nodes.put(w.getKey(), toNode(w.getValue()));
        List<Runnable> childEvents = new ArrayList<>();
        List<Runnable> valueEvents = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<List<String>, Object> w : nodes.entrySet()) root = put(root, w.getKey(), 0, w.getValue());
            for (Registration r : registrations) {
                DataSnapshot now = r.query.snapshot(root);
                if (r.childListener != null) {
                    childEvents(r, r.last, now, childEvents);
                } else if (!Objects.equals(r.last.value, now.value)) {
                    ValueEventListener l = r.valueListener;
                    valueEvents.add(() -> { if (r.active) l.onDataChange(now); });
                }
                r.last = now;
            }
        }
        for (Runnable e : childEvents) Task.post(e);
        for (Runnable e : valueEvents) Task.post(e);
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }

    /** Queues the first events of a listener; a kept one then hears of every change to what it sees. */
    void listen(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean keep) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            DataSnapshot now = query.snapshot(root);
            Registration r = new Registration(query, valueListener, childListener, now);
            if (childListener != null) childEvents(r, new DataSnapshot(null, null), now, events);
            else events.add(() -> { if (r.active) valueListener.onDataChange(now); });
            if (keep) registrations.add(r);
        }
        for (Runnable e : events) Task.post(e);
    }

    /** Removes a kept listener; none of its events is delivered after this, not even those already queued. */
    synchronized void unlisten(Object listener) {
        Objects.requireNonNull(listener, "listener must not be null");
        registrations.removeIf(r -> {
            boolean found = r.valueListener == listener || r.childListener == listener;
            if (found) r.active = false;
            return found;
        });
    }

    /** Children that left, came or changed between two snapshots, in the order of the newer one. */
    private static void childEvents(Registration r, DataSnapshot before, DataSnapshot after, List<Runnable> out) {
        ChildEventListener l = r.childListener;
        Map<String, Object> old = children(before.value);
        Map<String, Object> now = children(after.value);
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (now.containsKey(e.getKey())) continue;
            DataSnapshot gone = new DataSnapshot(e.getKey(), e.getValue());
            out.add(() -> { if (r.active) l.onChildRemoved(gone); });
        }
        String previous = null;
        for (Map.Entry<String, Object> e : now.entrySet()) {
            DataSnapshot child = new DataSnapshot(e.getKey(), e.getValue());
            String before1 = previous;
            if (!old.containsKey(e.getKey())) out.add(() -> { if (r.active) l.onChildAdded(child, before1); });
            else if (!Objects.equals(old.get(e.getKey()), e.getValue())) out.add(() -> { if (r.active) l.onChildChanged(child, before1); });
            previous = e.getKey();
        }
    }

    /** The node with value at path (from index i) set, or removed when value is null. */
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> old = children(node);
        String key = path.get(i);
        Object child = put(old.get(key), path, i + 1, value);
        if (child == old.get(key)) return node; // nothing changed, e.g. removing what is not there
        // Keys sort as plain strings here, so "10" comes before "9"; Firebase puts keys that parse
        // as 32-bit integers first, in numeric order.
        TreeMap<String, Object> copy = new TreeMap<>(old);
        if (child == null) copy.remove(key);
        else copy.put(key, child);
        return copy.isEmpty() ? null : Collections.unmodifiableSortedMap(copy);
    }

    // ---- helpers shared with Query, DatabaseReference and DataSnapshot ----

    /** base followed by the keys of a '/'-separated path; empty segments are skipped, but some key must be given. */
    static List<String> join(List<String> base, String path) {
        Objects.requireNonNull(path, "Database path must not be null");
        List<String> keys = new ArrayList<>(base);
        // Keys are not checked in this stub; Firebase throws for keys holding '.', '#', '$', '['
        // or ']'.
        for (String key : path.split("/")) if (!key.isEmpty()) keys.add(key);
        if (keys.size() == base.size()) throw new IllegalArgumentException("Database path holds no key: \"" + path + "\"");
        return Collections.unmodifiableList(keys);
    }

    static Object nodeAt(Object node, List<String> path) {
        for (String key : path) node = children(node).get(key);
        return node;
    }

    /** The children of an inner node; none for a leaf or a missing node. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
    }

    /** The fields a plain object is stored by and read into: non-static, non-transient, the class's and its supers'. */
    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    /** A value as stored: integral numbers as Long, others as Double; maps and objects as nodes; empty as null. */
    private static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Character) return value.toString();
        if (value instanceof Number) {
            Number n = (Number) value;
            if (n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte) return n.longValue();
            double d = n.doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0e18 ? (Object) (long) d : (Object) d;
        }
        TreeMap<String, Object> node = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = toNode(e.getValue());
                if (child != null) node.put(String.valueOf(e.getKey()), child);
            }
        } else if (value.getClass().isArray() || value.getClass().getName().startsWith("java.")) {
            // Lists are refused here, like every java.* class but Map; Firebase stores a List as
            // children keyed 0, 1, 2 and so on.
            throw new IllegalArgumentException("Can't store a " + value.getClass().getName());
        } else {
            try {
                // Stores every non-static, non-transient field, private ones too; Firebase reads
                // public getters and public fields.
                for (Field f : fields(value.getClass())) {
                    Object child = toNode(f.get(value));
                    if (child != null) node.putIfAbsent(f.getName(), child);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Can't store " + value.getClass().getName(), e);
            }
        }
        return node.isEmpty() ? null : Collections.unmodifiableSortedMap(node);
    }

    /** A listener kept on a query, with the snapshot its last events were worked out against. */
    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        DataSnapshot last;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener, DataSnapshot last) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.last = last;
        }
    }
}
