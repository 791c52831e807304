// Stand-in for Google Play services' Task: the work it stands for is already done, and never
// fails, when it is returned, so complete listeners are told at once.
package com.google.android.gms.tasks;

public class Task<T> {
    public interface OnCompleteListener<T> {
        void onComplete(Task<T> task);
    }

    public interface OnFailureListener {
        void onFailure(Exception e);
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Called synchronously; Play services schedules it on the main thread.
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
