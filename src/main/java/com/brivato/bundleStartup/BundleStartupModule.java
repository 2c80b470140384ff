package com.brivato.bundleStartup;

import android.os.SystemClock;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Module used to measure the javascript bundle startup performance.
 *
 * <p>The timer is started by {@link #start()}.
 * The timer is stopped the first time {@link #stop} is called on the module,
 * and the startup duration is returned.
 */
public class BundleStartupModule extends ReactContextBaseJavaModule {
    /**
     * Static, so the mark outlives module instances. Zero means start() has not run since process
     * launch.
     */
    private static long startMark = 0;
    private static boolean alreadyInvoked = false;

    private static final String REACT_CLASS = "BundleStartupPerformance";

    public static void start() {
        startMark = SystemClock.uptimeMillis();
        alreadyInvoked = false;
    }

    BundleStartupModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactMethod
    public void stop(Promise promise) {
        try {
            // Only one measurement is allowed per start(). A second call rejects, and start()
            // resets the flag.
            if(alreadyInvoked) {
                throw new IllegalStateException("Redundant invocation of `getTimeSinceStartup`. To prevent adulteration of your analytics data, this request was aborted");
            }

            // If start() never ran, the promise is left unsettled. The int cast is exact up to
            // 2^31 ms, about 24.8 days.
            if (startMark != 0) {
                alreadyInvoked = true;
                promise.resolve(
                    (int) (SystemClock.uptimeMillis() - startMark)
                );
            }

        } catch (Exception e) {
            promise.reject(e);
        }
    }

}
