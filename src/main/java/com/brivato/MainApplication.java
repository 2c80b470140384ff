/*
 * Starts the app's services when the process starts, and lists the React Native packages the host
 * builds its modules and view managers from.
 */
package com.brivato;

import android.app.Application;

import com.brivato.CustomWebView.RNTWebViewPackage;
import com.brivato.bundleStartup.BundleStartupModule;
import com.brivato.bundleStartup.BundleStartupPackage;
import com.brivato.facebook.FBLoginPackage;
import com.example.shopapp.R;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

import core.SdkInitialiser;
import io.branch.referral.Branch;
import recaptcha.RecaptchaPackage;
import rn.sessionreplay.SessionReplayPackage;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the SDK and Branch are set up.
        BundleStartupModule.start();
        // The SDK is configured from resources with the app id and the storage encryption flag,
        // and startCore starts the instance that initialise returns.
        SdkInitialiser.startCore(this,
                SdkInitialiser.initialise(this, getString(R.string.sdk_app_id), getResources().getBoolean(R.bool.sdk_storage_encryption)));
        Branch.getAutoInstance(this);
    }

    /** The packages the React Native host creates its modules and view managers from. */
    public List<ReactPackage> getPackages() {
        // Each call builds new package objects; FBLoginPackage provides the login modules whose
        // callback manager MainActivity forwards activity results to.
        return Arrays.asList(
                new BundleStartupPackage(),
                new RNTWebViewPackage(),
                new RecaptchaPackage(),
                new SessionReplayPackage(),
                new AppPackage(),
                new FBLoginPackage());
    }
}
