package com.brivato.facebook;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands each activity result to the callback registered for its request code; a new registration
 * for a code replaces the old one.
 */
public class FacebookCallbackManager implements CallbackManager {

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    @Override
    public synchronized void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
