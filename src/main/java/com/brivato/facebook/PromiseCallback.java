/*
 * Base for Facebook SDK callbacks that settle a React Native promise: subclasses supply onSuccess,
 * and cancel and error are handled here. After onCancel or onError rejects, the field is set to
 * null, so later callbacks on the same object return early.
 */
package com.brivato.facebook;

import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

public abstract class PromiseCallback implements FacebookCallback {
    /**
     * Package-private so subclasses such as LoginCallback can read it and settle it on success.
     */
    Promise promise;

    public PromiseCallback(Promise promise) {
        this.promise = promise;
    }

    @Override
    public void onCancel() {
        if (promise == null) {
            return;
        }
        WritableMap resultMap = Arguments.createMap();
        resultMap.putBoolean("isCancelled", true);
        // A cancelled login rejects with code FacebookSDK and message Cancelled rather than
        // resolving.
        promise.reject("FacebookSDK", "Cancelled");
        promise = null;
    }

    @Override
    public void onError(FacebookException exception) {
        if (promise == null) {
            return;
        }

        // For FacebookAuthorizationException errors, a current token is passed through loginManager.logOut() before rejecting, as
        // in logOut.
        if (exception instanceof FacebookAuthorizationException) {
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager loginManager =LoginManager.getInstance();
                loginManager.logOut();
            }
        }
        promise.reject(exception);
        promise = null;
    }

}
