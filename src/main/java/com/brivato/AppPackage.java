/*
 * Gives the React Native host the app's native modules, each built on the same application
 * context, and no view managers; MainApplication lists this package among the host's packages.
 */
package com.brivato;

import com.brivato.branch.RNBranchIoModule;
import com.brivato.bundleSwap.RNBundleSwap;
import com.brivato.firebase.PushTokenModule;
import com.brivato.imageViewer.RNImageViewerModule;
import com.brivato.livechat.RNLiveChatModule;
import com.brivato.nativeApiClient.RNNativeApiClientModule;
import com.brivato.pushNotification.PushNotificationModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The app's own modules, which no other package registers. */
public class AppPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list, so modules cannot be added or removed from it;
        // all seven modules are created anew on every call.
        return Arrays.<NativeModule>asList(
                new RNNativeApiClientModule(reactContext),
                new PushNotificationModule(reactContext),
                new RNBranchIoModule(reactContext),
                new PushTokenModule(reactContext),
                new RNImageViewerModule(reactContext),
                new RNLiveChatModule(reactContext),
                new RNBundleSwap(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty, immutable list: this package adds no views of its own.
        return Collections.emptyList();
    }
}
