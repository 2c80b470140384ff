/*
 * Holds one static FacebookCallbackManager, shared by every FBLoginManagerModule this package
 * creates and reachable from other code through getCallbackManager. Supplies that module as the
 * only native module and adds no view managers.
 */
package com.brivato.facebook;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FBLoginPackage implements ReactPackage {

    /**
     * Created once when the class loads and reused by every createNativeModules call.
     */
    private static FacebookCallbackManager callbackManager = new FacebookCallbackManager();

    public static FacebookCallbackManager getCallbackManager() {
        return callbackManager;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new FBLoginManagerModule(reactContext, callbackManager));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
