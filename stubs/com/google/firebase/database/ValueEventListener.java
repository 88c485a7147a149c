// Replacement for the Firebase Realtime Database client (in-memory, this process), written from the app's callers.
package com.google.firebase.database;

import androidx.annotation.NonNull;

/** Told the data at a location (or a query's result), now and, if kept, after each change to it. */
public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot snapshot);

    /** Never called here: the in-memory database refuses no read. */
    void onCancelled(@NonNull DatabaseError error);
}
