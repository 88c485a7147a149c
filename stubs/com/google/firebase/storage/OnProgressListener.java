// Replacement for Cloud Storage for Firebase (objects as files on this machine), written from the app's callers.
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
