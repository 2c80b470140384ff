// Stand-in for the push messaging service (not served here): only the members the app calls. The
// device's push token is made once and kept in the app's no-backup files.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /** The device's token: read from the device, or made and saved there on first use; fails when it can't be kept. */
    public Task<String> getToken() {
        // The service takes the application context itself, as it does on a device.
        Context context = ActivityThread.currentApplication();
        return Tasks.call(Runnable::run, () -> {
            File file = new File(context.getNoBackupFilesDir(), "push_token");
            if (file.isFile()) {
                byte[] saved = new byte[(int) file.length()];
                try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                    in.readFully(saved);
                }
                return new String(saved, StandardCharsets.UTF_8);
            }
            byte[] random = new byte[32];
            new SecureRandom().nextBytes(random);
            String token = Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(token.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IOException("SERVICE_NOT_AVAILABLE", e);
            }
            return token;
        });
    }
}
