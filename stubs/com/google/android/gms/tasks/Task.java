// Replacement for the Google Play services Tasks API (not served by any registry here): only what the app
// and the other replacements call. The work that makes a task is done by its producer, which ends it with
// setResult or setException; listeners run on the main looper once it has ended, never inside the call
// that added them.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Play services, where Task is abstract and a TaskCompletionSource ends it, this Task is
 * ended by its own setResult and setException.
 */
public class Task<T> {

    private boolean complete, dispatched;
    private T result;
    private Exception exception;
    private final List<OnSuccessListener<? super T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        synchronized (this) {
            if (!dispatched) {
                successListeners.add(listener);
                return this;
            }
        }
        if (exception == null) post(() -> listener.onSuccess(result));
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        synchronized (this) {
            if (!dispatched) {
                failureListeners.add(listener);
                return this;
            }
        }
        if (exception != null) post(() -> listener.onFailure(exception));
        return this;
    }

    /** Ends the task successfully; its success listeners are then called on the main looper. */
    public void setResult(T value) {
        finish(value, null);
    }

    /** Ends the task with a failure; its failure listeners are then called on the main looper. */
    public void setException(Exception e) {
        finish(null, e);
    }

    private void finish(T value, Exception e) {
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            result = value;
            exception = e;
        }
        post(this::dispatch);
    }

    /** On the main looper: calls the listeners added until now; later ones are called as they come. */
    private void dispatch() {
        List<OnSuccessListener<? super T>> onSuccess;
        List<OnFailureListener> onFailure;
        synchronized (this) {
            dispatched = true;
            onSuccess = new ArrayList<>(successListeners);
            onFailure = new ArrayList<>(failureListeners);
            successListeners.clear();
            failureListeners.clear();
        }
        beforeListeners();
        if (exception == null) {
            for (OnSuccessListener<? super T> l : onSuccess) l.onSuccess(result);
        } else {
            for (OnFailureListener l : onFailure) l.onFailure(exception);
        }
    }

    /** Runs on the main looper just before the listeners of the ending are called. */
    protected void beforeListeners() {
    }

    protected synchronized boolean isDispatched() {
        return dispatched;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
