// Replacement for the Firebase Realtime Database client (in-memory, this process), written from the app's callers.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The children of a location, ordered by key (the default) or by one child's value, optionally
 * kept only where that value equals a string and cut to the last n. Each query method returns a
 * new Query. A query's snapshot has the location's key and only the children kept, in query order;
 * it does not exist when none are kept.
 */
public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    private final List<String> orderChild; // the ordering child's keys; null: by key
    private final boolean hasEqual;
    private final String equal;
    private final int limit;         // 0: no limit

    Query(FirebaseDatabase db, List<String> path) {
        this(db, path, null, false, null, 0);
    }

    private Query(FirebaseDatabase db, List<String> path, List<String> orderChild, boolean hasEqual, String equal, int limit) {
        this.db = db;
        this.path = path;
        this.orderChild = orderChild;
        this.hasEqual = hasEqual;
        this.equal = equal;
        this.limit = limit;
    }

    @NonNull
    public Query orderByChild(@NonNull String name) {
        // A second orderBy call replaces the first in this stub; Firebase throws when one query is
        // given two orderBy calls.
        return new Query(db, path, FirebaseDatabase.join(Collections.<String>emptyList(), name), hasEqual, equal, limit);
    }

    @NonNull
    public Query orderByKey() {
        return new Query(db, path, null, hasEqual, equal, limit);
    }

    /** Keeps the children whose ordered-by value (the child's value, or the key) is this string. */
    @NonNull
    public Query equalTo(@Nullable String value) {
        return new Query(db, path, orderChild, true, value, limit);
    }

    @NonNull
    public Query limitToLast(int n) {
        if (n <= 0) throw new IllegalArgumentException("Limit must be a positive integer");
        return new Query(db, path, orderChild, hasEqual, equal, n);
    }

    /** Nothing to keep in sync: all data is here already. */
    public void keepSynced(boolean keepSynced) {
    }

    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        db.listen(this, Objects.requireNonNull(listener), null, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        db.listen(this, Objects.requireNonNull(listener), null, false);
    }

    @NonNull
    public ChildEventListener addChildEventListener(@NonNull ChildEventListener listener) {
        db.listen(this, null, Objects.requireNonNull(listener), true);
        return listener;
    }

    /** Stops the events of a kept value listener, even those already queued; nothing else changes. */
    public void removeEventListener(@NonNull ValueEventListener listener) {
        db.unlisten(listener);
    }

    /** Stops the events of a kept child listener, even those already queued; nothing else changes. */
    public void removeEventListener(@NonNull ChildEventListener listener) {
        db.unlisten(listener);
    }

    /** This query's result in the tree with the given root. */
    DataSnapshot snapshot(Object root) {
        Object node = FirebaseDatabase.nodeAt(root, path);
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        if (!(node instanceof Map) || (orderChild == null && !hasEqual && limit == 0)) return new DataSnapshot(key, node);
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> e : FirebaseDatabase.children(node).entrySet()) {
            if (!hasEqual || Objects.equals(equal, orderValue(e))) kept.add(e);
        }
        if (orderChild != null) kept.sort(this::compare);
        if (limit > 0 && kept.size() > limit) kept = kept.subList(kept.size() - limit, kept.size());
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : kept) result.put(e.getKey(), e.getValue());
        return new DataSnapshot(key, result.isEmpty() ? null : Collections.unmodifiableMap(result));
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        if (orderChild == null) return child.getKey();
        return FirebaseDatabase.nodeAt(child.getValue(), orderChild);
    }

    /** By the ordered-by value (missing first, then booleans, numbers, strings, maps), then by key. */
    private int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
        Object x = orderValue(a);
        Object y = orderValue(b);
        int c = Integer.compare(rank(x), rank(y));
        if (c == 0 && x instanceof Boolean) c = Boolean.compare((Boolean) x, (Boolean) y);
        if (c == 0 && x instanceof Number) c = Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        if (c == 0 && x instanceof String) c = ((String) x).compareTo((String) y);
        // Ties and the default order use plain string order of keys here; Firebase puts
        // integer-like keys first, by number.
        return c != 0 ? c : a.getKey().compareTo(b.getKey());
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }
}
