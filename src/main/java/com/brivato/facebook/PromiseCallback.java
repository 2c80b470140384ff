package com.brivato.facebook;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.n_2;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

/**
 * Settles the promise at most once through these paths. Each path clears it after settling, so
 * later callbacks do nothing.
 */
public abstract class PromiseCallback implements FacebookCallback {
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
        promise.reject("FacebookSDK", "Cancelled");
        promise = null;
    }

    @Override
    public void onError(FacebookException exception) {
        if (promise == null) {
            return;
        }

        // For n_2 errors, a current token is passed through loginManager.m() before rejecting, as
        // in logOut.
        if (exception instanceof n_2) {
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager loginManager =LoginManager.getInstance();
                loginManager.m();
            }
        }
        promise.reject(exception);
        promise = null;
    }

}
