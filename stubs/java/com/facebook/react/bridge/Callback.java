// Stand-in for React Native (its bridge needs native libraries that cannot load here): only the members the app calls.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
