// Replacement for the Firebase Realtime Database client (in-memory, this process), written from the app's callers.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A location in the tree. Writes are applied at once; the returned task has already succeeded and
 * its listeners, like every data event, run later on the main looper.
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    /** The location below this one; the path may hold several '/'-separated keys. */
    @NonNull
    public DatabaseReference child(@NonNull String path) {
        return new DatabaseReference(db, FirebaseDatabase.join(this.path, path));
    }

    /** A child under a new key that sorts after every key pushed before it. Writes nothing. */
    @NonNull
    public DatabaseReference push() {
        return child(db.nextPushKey());
    }

    /**
     * Replaces this location with a String, number, Boolean, Map or plain object (its fields become
     * children); null removes it.
     */
    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        return db.write(Collections.singletonMap(path, value));
    }

    /** Sets only the given children, as one change; a key may be a path, a null value removes. */
    @NonNull
    public Task<Void> updateChildren(@NonNull Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        // Overlapping paths are applied one after another in map order here; Firebase rejects an
        // update where one key is an ancestor of another.
        for (Map.Entry<String, Object> e : update.entrySet()) writes.put(FirebaseDatabase.join(path, e.getKey()), e.getValue());
        return db.write(writes);
    }
}
