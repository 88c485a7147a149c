// Stand-in for Firebase Authentication, a sign-in service that isn't rebuilt here: it signs in the email it
// is given, with any password, and keeps that user in this process until signOut(). Only what the app calls.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null before sign-in and after sign-out. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Signs in the given email; the answer reaches the task's listeners on the main looper. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        Task<AuthResult> task = new Task<>();
        synchronized (this) {
            // Any password succeeds here; Firebase checks it and can fail.
            currentUser = new FirebaseUser(email);
        }
        task.setResult(new AuthResult());
        return task;
    }
}
