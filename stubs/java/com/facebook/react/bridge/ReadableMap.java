// Stand-in for React Native (its bridge needs native libraries that cannot load here): only the members the app calls.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    /** Nested maps become HashMaps and nested arrays ArrayLists. */
    HashMap<String, Object> toHashMap();
}
