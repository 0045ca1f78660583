/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is served only
 * from 17.0.0, on AndroidX and Play services with a Firebase project's config. It holds the members
 * the app calls and writes each event to the Android log under the tag "FirebaseAnalytics".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static final class Param {
        public static final String CONTENT_TYPE = "content_type";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name);
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        // This stub only logs the event, while Firebase Analytics records it for upload.
        Log.i(TAG, text.toString());
    }
}
