/*
 * Exposes to JavaScript one promise-based call that asks Firebase Messaging for the device's
 * registration token and settles the promise from the asynchronous task's completion listener.
 */
package com.brivato.firebase;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

@Instrumented
public class PushTokenModule extends ReactContextBaseJavaModule {

    public PushTokenModule(ReactApplicationContext reactContext) {
      super(reactContext);
    }

    @Override
    public String getName() {
        return "PushTokenModule";
    }

    @ReactMethod
    public void getFCMToken(Promise promise) {
        try {
            // getToken() returns at once and the listener runs later, so the promise is settled
            // there rather than when getFCMToken returns.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener((Task<String> task) -> {
              if (!task.isSuccessful()) {
                LogInstrumentation.e("fcm", "Task failed", task.getException());
                // The task's exception becomes the rejection cause, so JavaScript gets code "fcm"
                // along with the underlying failure details.
                promise.reject("fcm", "Fetching FCM token failed", task.getException());
              } else {
                // Get the token
                String token = task.getResult();
                promise.resolve(token);
              }
            });
        } catch (Exception e) {
            // Only errors thrown synchronously while getting the instance or registering the
            // listener land here; failures of the token task itself go to the listener.
            promise.reject("fcm", "Unexpected error while fetching FCM token", e);
        }
    }
}
