// Stand-in for the analytics service's tracker (see GoogleAnalytics.java): only the members the app calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new HashMap<>();

    Tracker(String trackingId, String clientId) {
        params.put("&tid", trackingId);
        params.put("&cid", clientId);
    }

    /** The value of a hit parameter ("&tid" tracking id, "&cid" client id). */
    public String get(String key) {
        return params.get(key);
    }
}
