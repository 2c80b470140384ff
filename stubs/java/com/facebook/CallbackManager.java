// Stand-in for the Facebook login SDK (a sign-in service, not rebuilt here): only the members the app calls.
package com.facebook;

import android.content.Intent;

/**
 * Receives the activity results of the SDK's screens. The app implements it; the SDK registers a
 * callback per request code (the registration the SDK's own implementation offers).
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void registerCallback(int requestCode, Callback callback);

    interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }
}
