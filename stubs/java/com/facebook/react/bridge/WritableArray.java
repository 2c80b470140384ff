// Stand-in for React Native (its bridge needs native libraries that cannot load here): only the members the app calls.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushBoolean(boolean value);

    void pushDouble(double value);

    void pushInt(int value);

    void pushString(String value);

    void pushNull();

    void pushMap(ReadableMap map);

    void pushArray(ReadableArray array);
}
