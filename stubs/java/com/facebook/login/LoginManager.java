// Stand-in for the Facebook login SDK (a sign-in service, not rebuilt here): only the members the app calls.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoginManager {
    /** The request code the sign-in screen answers under. */
    public static final int LOGIN_REQUEST_CODE = 0xface;
    private static final LoginManager instance = new LoginManager();
    private final Set<String> asked = new HashSet<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data == null || data.getStringExtra(FacebookActivity.TOKEN) == null) {
                callback.onError(new FacebookAuthorizationException("The sign-in screen returned no token"));
            } else {
                List<String> permissions = data.getStringArrayListExtra(FacebookActivity.PERMISSIONS);
                AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.TOKEN),
                        data.getStringExtra(FacebookActivity.USER_ID), permissions);
                Set<String> granted = new HashSet<>(asked);
                granted.retainAll(permissions);
                Set<String> denied = new HashSet<>(asked);
                denied.removeAll(permissions);
                // Unlike the SDK's LoginManager, which also makes the new token the current access
                // token on success, this stub leaves AccessToken.getCurrentAccessToken unchanged.
                callback.onSuccess(new LoginResult(token, granted, denied));
            }
            return true;
        });
    }

    /** Opens the sign-in screen; its result reaches the callback through the activity's callback manager. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        asked.clear();
        asked.addAll(permissions);
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
                .putStringArrayListExtra(FacebookActivity.PERMISSIONS, new ArrayList<>(permissions)), LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        // This stub clears only the token, whereas the SDK's logOut also clears the current
        // profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
