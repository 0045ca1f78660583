/*
 * Stand-in for Firebase Crash Reporting (com.google.firebase:firebase-crash), which is not served.
 * It writes each reported throwable to the Android log under the tag "FirebaseCrash".
 */
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    public static void report(Throwable throwable) {
        // This stub only logs, while Firebase sends a non-fatal report.
        Log.e(TAG, "Reported: " + throwable, throwable);
    }
}
