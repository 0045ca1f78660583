/*
 * Sends a throwable to Firebase Crash reporting through its static report call.
 */
package me.jallarix.modsforminecraftpelite.exception;

import com.google.firebase.crash.FirebaseCrash;

public class CrashReporter {

    public static void report(Throwable throwable) {
        FirebaseCrash.report(throwable);
    }

}
