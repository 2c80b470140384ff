// Stand-in for the reCAPTCHA Enterprise React Native module (its native SDK is not served): the
// module RecaptchaPackage registers, with only the members that are called.
package com.google.recaptchaenterprisereactnative;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class RecaptchaEnterpriseReactNativeModule extends ReactContextBaseJavaModule {
    public RecaptchaEnterpriseReactNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RecaptchaEnterpriseReactNative";
    }
}
