// Stand-in for React Native (its bridge needs native libraries that cannot load here): only the members the app calls.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.NativeModule;

import java.util.Map;

public abstract class ViewManager<T extends View, C> implements NativeModule {
    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** Creates the view JavaScript asked for under the given tag. */
    public T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }

    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return null;
    }
}
