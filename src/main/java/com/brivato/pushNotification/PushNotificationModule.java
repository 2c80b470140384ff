/*
 * Reports to JavaScript whether the app may show notifications, passing the callback a map with
 * hasPrompted and status. On Android 8.0 and later, status is false when notifications are off for
 * the app or any channel is blocked; older versions use the compatibility check. hasPrompted is
 * true in every branch.
 */
package com.brivato.pushNotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.List;

public class PushNotificationModule extends ReactContextBaseJavaModule {

    /**
     * Static and reassigned by each constructor call, so it holds the context of the most recently
     * created module.
     */
    public static ReactApplicationContext reactContext;
    private static String NAME = "PushNotificationStatus";

    public PushNotificationModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    private WritableMap isNotificationEnabled() {
        WritableMap result = Arguments.createMap();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) reactContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (!manager.areNotificationsEnabled()) {
                result.putBoolean("hasPrompted", true);
                result.putBoolean("status", false);
                return result;
            }
            // One channel at IMPORTANCE_NONE makes the result false even if others are on; an app
            // with no channels passes the loop and reports true.
            List<NotificationChannel> channels = manager.getNotificationChannels();
            for (NotificationChannel channel : channels) {
                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    result.putBoolean("hasPrompted", true);
                    result.putBoolean("status", false);
                    return result;
                }
            }
            result.putBoolean("hasPrompted", true);
            result.putBoolean("status", true);
        } else {
            result.putBoolean("hasPrompted", true);
            // Before Android 8.0 channels do not exist, so only the app-level switch is read.
            result.putBoolean("status", NotificationManagerCompat.from(reactContext).areNotificationsEnabled());
        }

        return result;
    }


    @ReactMethod
    public void checkPushNotificationStatus(Callback callback) {
        try{
            callback.invoke(isNotificationEnabled());
        }catch (Exception e){
            // The same callback carries either the status map or the caught exception's message.
            callback.invoke(e.getMessage());
        }

    }

    @Override
    public String getName() {
        return NAME;
    }
}
