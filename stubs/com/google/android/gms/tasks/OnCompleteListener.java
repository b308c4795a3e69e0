/*
 * Stand-in for the OnCompleteListener of the Play Services Tasks API, which no registry serves.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
