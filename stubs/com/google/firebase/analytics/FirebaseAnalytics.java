// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which needs Play services and a
// Firebase project: events are recorded locally (kept in memory and logged) while collection is enabled.
// a(String, Bundle) is the obfuscated name of logEvent that the service calls.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new ArrayList<>();
    private boolean enabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (enabled) {
            // Event names and parameters are not checked here, and events are never sent, while
            // Firebase Analytics validates names and parameters.
            events.add(new Pair<>(name, params == null ? new Bundle() : new Bundle(params)));
            Log.d("FirebaseAnalytics", name + " " + params);
        }
    }

    public void a(String name, Bundle params) {
        logEvent(name, params);
    }
}
