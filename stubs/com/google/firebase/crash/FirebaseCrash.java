/*
 * Stand-in for Firebase Crash Reporting, which no registry serves: it writes what it is given to
 * the log and sends nothing.
 */
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    public static void log(String message) {
        Log.i("FirebaseCrash", message);
    }

    public static void report(Throwable throwable) {
        Log.w("FirebaseCrash", throwable);
    }
}
