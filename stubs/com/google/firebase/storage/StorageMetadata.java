// Replacement for Cloud Storage for Firebase (objects as files on this machine), written from the app's callers.
package com.google.firebase.storage;

public class StorageMetadata {

    /**
     * Only the size is kept; Firebase's metadata also carries name, content type and more.
     */
    private final long sizeBytes;

    StorageMetadata(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }
}
