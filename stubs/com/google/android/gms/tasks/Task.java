/*
 * Stand-in for the Task of the Play Services Tasks API, which no registry serves; only the members
 * the app calls. A task is made finished, successful or not, and each listener added is called on
 * the main thread, as a finished task's listeners are.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener) {
        // The activity is ignored, so the listener runs even after that activity stops, while Play
        // Services removes it in onStop.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
