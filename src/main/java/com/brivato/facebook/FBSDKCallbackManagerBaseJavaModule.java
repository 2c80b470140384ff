package com.brivato.facebook;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/** Base of the login modules: keeps the callback manager that the activity results are handed to. */
public abstract class FBSDKCallbackManagerBaseJavaModule extends ReactContextBaseJavaModule {

    private final FacebookCallbackManager callbackManager;

    protected FBSDKCallbackManagerBaseJavaModule(ReactApplicationContext reactContext, FacebookCallbackManager callbackManager) {
        super(reactContext);
        this.callbackManager = callbackManager;
    }

    protected FacebookCallbackManager getCallbackManager() {
        return callbackManager;
    }
}
