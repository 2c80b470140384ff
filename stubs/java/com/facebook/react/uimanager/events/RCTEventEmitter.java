// Stand-in for React Native (its bridge needs native libraries that cannot load here): only the members the app calls.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

/** JavaScript's receiver of view events. */
public interface RCTEventEmitter {
    void receiveEvent(int targetTag, String eventName, WritableMap event);
}
