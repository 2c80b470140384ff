// Stand-in for the session-replay React Native module (its native SDK is not served): the module
// SessionReplayPackage registers, with only the members that are called.
package com.posthogreactnativesessionreplay;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class PosthogReactNativeSessionReplayModule extends ReactContextBaseJavaModule {
    public PosthogReactNativeSessionReplayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PosthogReactNativeSessionReplay";
    }
}
