// Stand-in for the Facebook login SDK (a sign-in service, not rebuilt here): only the members the app calls.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** The sign-in screen: the local user grants the asked permissions, and the token goes back as the result. */
public class FacebookActivity extends Activity {
    public static final String PERMISSIONS = "permissions";
    public static final String TOKEN = "token";
    public static final String USER_ID = "user_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> asked = getIntent().getStringArrayListExtra(PERMISSIONS);
        AccessToken token = LocalUser.logIn(asked == null ? new ArrayList<>() : asked);
        setResult(RESULT_OK, new Intent().putExtra(TOKEN, token.getToken()).putExtra(USER_ID, token.getUserId())
                .putStringArrayListExtra(PERMISSIONS, new ArrayList<>(token.getPermissions())));
        finish();
    }
}
