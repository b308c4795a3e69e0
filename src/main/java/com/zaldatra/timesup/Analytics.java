/*
 * Static wrappers that send Firebase Analytics events and Firebase Crash reports. Each analytics
 * method fetches the FirebaseAnalytics instance for the given context, packs its arguments into a
 * Bundle and passes it through logEvent. Every method except logPurchase and logMessage sends the
 * "select_content" event and differs only in the content_type value.
 */
package com.zaldatra.timesup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

public class Analytics {

    public static void logUsageType(Context context, String typeBusiness) {   //log what usage type is being tracked
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Reads the default SharedPreferences, not the "com.zaldatra.timesup" file TimerManager
        // writes.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Bundle bundle = new Bundle();
        bundle.putString("content_type", typeBusiness);
        // Tags the event with whether business mode is on, defaulting to false when the key is
        // absent.
        bundle.putBoolean("business", prefs.getBoolean("USING_BUSINESS", false));
        logEvent(mFirebaseAnalytics, bundle, "select_content");

    }

    public static void logViewMode(Context context, boolean isSwitchMode) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        // Records the view mode as "switch" when isSwitchMode is true, otherwise "grid".
        bundle.putString("content_type", isSwitchMode ? "switch" : "grid");
        logEvent(mFirebaseAnalytics, bundle, "select_content");
    }

    public static void logMessage(String errorMessage) {   //log a negative time or an error

        // The message goes into the crash log, then a report is filed with a fixed "neg_times"
        // exception, so every call produces a report under that same name whatever the message.
        FirebaseCrash.log(errorMessage);
        FirebaseCrash.report(new Exception("neg_times"));
    }

    public static void logContentView(Context context, String contentType) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("content_type", contentType);
        logEvent(mFirebaseAnalytics, bundle, "select_content");
    }

    public static void logPurchase(Context context, int price, String buyMethod) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        // The buy method is sent under the "sign_up_method" key and the price as an int under
        // "price".
        bundle.putString("sign_up_method", buyMethod);
        bundle.putInt("price", price);
        logEvent(mFirebaseAnalytics, bundle, "ecommerce_purchase");
    }

    public static void logClick(Context context, String clickEventDescription) {

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("content_type", clickEventDescription);
        logEvent(mFirebaseAnalytics, bundle, "select_content");
    }

    /**
     * Single point through which every analytics event in this class is sent.
     */
    public static void logEvent(FirebaseAnalytics mFirebaseAnalytics, Bundle bundle, String eventName) {
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }
}
