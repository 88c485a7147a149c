// Replacement for Cloud Storage for Firebase (objects as files on this machine), written from the app's callers.
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    /**
     * Takes no arguments and stores nothing, unlike Firebase, whose upload task keeps its target
     * reference and data.
     */
    UploadTask() {
    }

    public static class TaskSnapshot {

        private final StorageReference storage;
        private final long bytesTransferred, totalByteCount;

        TaskSnapshot(StorageReference storage, long bytesTransferred, long totalByteCount) {
            this.storage = storage;
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public StorageReference getStorage() {
            return storage;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
