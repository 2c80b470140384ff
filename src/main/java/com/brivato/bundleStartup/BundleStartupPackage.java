/*
 * Registers BundleStartupModule as the only native module, built here because its constructor is
 * package-private, and adds no view managers.
 */
package com.brivato.bundleStartup;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class BundleStartupPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new BundleStartupModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // A call with no elements yields an empty list, so this package adds no views.
        return Arrays.<ViewManager>asList(
                // Modules that render UI elements.
        );
    }
}
