/*
 * Exposes a React Native module, RNBranchIo, whose initialize call copies a Google Analytics
 * client ID into the Branch client's request metadata.
 */
package com.brivato.branch;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.branch.referral.Branch;

public class RNBranchIoModule extends ReactContextBaseJavaModule {

    /**
     * Kept for initialize, which needs a Context to get the GoogleAnalytics instance.
     */
    private ReactApplicationContext reactContext;

    public RNBranchIoModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void initialize(String trackingId, Promise promise) {
        // Copies the client ID ("&cid") of a new Analytics tracker into the link client's request
        // metadata before resolving true.
        Tracker tracker = GoogleAnalytics.getInstance(reactContext).newTracker(trackingId);
        String gaClientID = tracker.get("&cid");
        Branch.getInstance().setRequestMetadata("$google_analytics_client_id", gaClientID);
        promise.resolve(true);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.RNBranchIo.
        return "RNBranchIo";
    }
}
