package com.brivato;

import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;

public class ReadableMapUtil {
    /** Nested maps become HashMaps and nested arrays ArrayLists. */
    public static HashMap<String, Object> toHashMap(ReadableMap readableMap) {
        return readableMap.toHashMap();
    }
}
