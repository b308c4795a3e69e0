/*
 * Stand-in for Firebase Remote Config, which no registry serves. There is no server to fetch from:
 * a fetch completes successfully with no values, so activating them changes nothing.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> fetch() {
        return new Task<Void>(true);
    }

    /** Returns whether fetched values were made active: none are ever fetched here. */
    public boolean activateFetched() {
        return false;
    }
}
