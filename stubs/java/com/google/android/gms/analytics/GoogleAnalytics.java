// Stand-in for the analytics service's entry point (play-services-analytics 8.4.0 needs
// play-services-basement 8.4.0, whose classes clash with the basement 18.x that play-services-tasks
// needs): only the members the app calls.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final SharedPreferences preferences;

    private GoogleAnalytics(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("analytics_client", Context.MODE_PRIVATE);
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    /** A tracker for the property; its client id ("&cid") is made once per install and kept on the device. */
    public Tracker newTracker(String trackingId) {
        String clientId = preferences.getString("cid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            preferences.edit().putString("cid", clientId).apply();
        }
        return new Tracker(trackingId, clientId);
    }
}
