// Stand-in for React Native (its bridge needs native libraries that cannot load here): only the members the app calls.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/** An array kept in Java; what JavaScript would receive as an array. */
public class WritableNativeArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    static Object unwrap(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        return value instanceof ReadableArray ? ((ReadableArray) value).toArrayList() : value;
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : values) {
            list.add(unwrap(value));
        }
        return list;
    }

    @Override public void pushBoolean(boolean value) { values.add(value); }
    @Override public void pushDouble(double value) { values.add(value); }
    @Override public void pushInt(int value) { values.add(value); }
    @Override public void pushString(String value) { values.add(value); }
    @Override public void pushNull() { values.add(null); }
    @Override public void pushMap(ReadableMap map) { values.add(map); }
    @Override public void pushArray(ReadableArray array) { values.add(array); }

    @Override
    public String toString() {
        return new JSONArray(toArrayList()).toString();
    }
}
