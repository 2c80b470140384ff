package com.brivato;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivato.bundleSwap.RNBundleSwap;

import com.brivato.facebook.FBLoginPackage;

/** The activity the React Native host shows the app's views in. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bundle swap reloads the app's views.
        RNBundleSwap.setEventListener(eventStr -> runOnUiThread(this::recreate));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FBLoginPackage.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }
}
