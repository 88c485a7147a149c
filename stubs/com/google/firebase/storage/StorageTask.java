// Replacement for Cloud Storage for Firebase (objects as files on this machine), written from the app's callers.
// Progress reported by the producer (setProgress) reaches the progress listeners on the main looper just
// before the success/failure listeners; a progress listener added after that gets the last snapshot.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Cannot be paused, resumed or cancelled in this stub; Firebase's StorageTask offers pause, resume
 * and cancel.
 */
public class StorageTask<R> extends Task<R> {

    private final List<OnProgressListener<? super R>> progressListeners = new ArrayList<>();
    private R progress;

    StorageTask() {
    }

    @Override
    public StorageTask<R> addOnSuccessListener(OnSuccessListener<? super R> listener) {
        super.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<R> addOnFailureListener(OnFailureListener listener) {
        super.addOnFailureListener(listener);
        return this;
    }

    public StorageTask<R> addOnProgressListener(OnProgressListener<? super R> listener) {
        R last;
        synchronized (this) {
            if (!isDispatched()) {
                progressListeners.add(listener);
                return this;
            }
            last = progress;
        }
        if (last != null) post(() -> listener.onProgress(last));
        return this;
    }

    /** Records the latest progress; call before setResult/setException. */
    synchronized void setProgress(R snapshot) {
        progress = snapshot;
    }

    @Override
    protected void beforeListeners() {
        List<OnProgressListener<? super R>> listeners;
        R last;
        synchronized (this) {
            listeners = new ArrayList<>(progressListeners);
            progressListeners.clear();
            last = progress;
        }
        if (last != null) {
            for (OnProgressListener<? super R> l : listeners) l.onProgress(last);
        }
    }
}
