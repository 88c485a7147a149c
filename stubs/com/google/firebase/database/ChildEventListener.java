// Replacement for the Firebase Realtime Database client (in-memory, this process), written from the app's callers.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Told of the children of a location (or of a query's result): each existing child as added, then
 * the children that later come, change or go. previousChildName is the key of the child just
 * before it in order, null for the first.
 */
public interface ChildEventListener {

    void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName);

    void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName);

    /** Gets the child as it was before it went. */
    void onChildRemoved(@NonNull DataSnapshot snapshot);

    /** Never called here: no caller reacts to a move, so moves are not reported. */
    void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName);

    /** Never called here: the in-memory database refuses no read. */
    void onCancelled(@NonNull DatabaseError error);
}
