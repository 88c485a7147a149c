// Replacement for the Firebase Realtime Database client (in-memory, this process), written from the app's callers.
package com.google.firebase.database;

/** Only the type the listeners' onCancelled takes: the in-memory database never fails a read. */
public class DatabaseError {

    /**
     * No instance can ever be made in this stub, unlike Firebase's DatabaseError.fromCode.
     */
    private DatabaseError() {
    }
}
