/*
 * Builds the app's own Application and main activity under Robolectric. It then creates each
 * native module from the packages that getPackages returns, against a resumed
 * ReactApplicationContext, and indexes the modules by name. Tests call module methods reflectively
 * through call, which idles the main looper afterwards. Promise results are read through Outcome,
 * which records how a promise was settled as one string. Activities the modules start are read
 * back from the shadows and built to check what they show.
 */
package com.brivato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.brivato.imageViewer.ImageViewerView;
import com.brivato.livechat.LmsLiveChatView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import io.branch.referral.PrefHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 4-8: the outside-service modules as MainApplication's packages create them. */
@RunWith(RobolectricTestRunner.class)
public class ServiceModulesTest {
    private MainApplication app;
    private MainActivity activity;
    private ReactApplicationContext context;
    private final Map<String, NativeModule> modules = new HashMap<>();

    /** What a promise was settled with: "resolve value" or "reject code message". */
    static class Outcome implements Promise {
        /**
         * Holds only the latest settlement, since every method overwrites it; null means the
         * promise was never settled. The three-argument reject drops the throwable, while the
         * two-argument form with a throwable uses its toString.
         */
        String value;

        public void resolve(Object result) { value = "resolve " + result; }
        public void reject(String code, String message) { value = "reject " + code + " " + message; }
        public void reject(String code, Throwable e) { value = "reject " + code + " " + e; }
        public void reject(String code, String message, Throwable e) { value = "reject " + code + " " + message; }
        public void reject(Throwable e) { value = "reject " + e; }
    }

    @Before
    public void start() {
        // The cast holds only while the manifest makes MainApplication the application class that
        // Robolectric creates.
        app = (MainApplication) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        context = new ReactApplicationContext(app);
        // Resuming with the activity gives modules a current activity; a later test resumes with
        // null to take it away.
        context.onHostResume(activity);
        for (ReactPackage reactPackage : app.getPackages()) {
            // put replaces any earlier module of the same name, so the last package that creates a
            // name wins.
            for (NativeModule module : reactPackage.createNativeModules(context)) modules.put(module.getName(), module);
        }
    }

    /**
     * Invokes the first public method getMethods lists with a matching name, ignoring overloads
     * and parameter types, then idles the main looper. It returns the last argument, usually the
     * Outcome passed in, so callers can read the settled value. An unknown module or method raises
     * AssertionError naming both, and a throwing method surfaces as InvocationTargetException.
     */
    private Object call(String module, String method, Object... args) throws Exception {
        NativeModule candidate = modules.get(module);
        for (Method m : candidate == null ? new Method[0] : candidate.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.invoke(candidate, args);
                shadowOf(Looper.getMainLooper()).idle();
                return args.length == 0 ? null : args[args.length - 1];
            }
        }
        throw new AssertionError(module + "." + method);
    }

    /**
     * Builds a string array argument holding the items in the order given.
     */
    private static WritableNativeArray array(String... items) {
        WritableNativeArray array = new WritableNativeArray();
        for (String item : items) array.pushString(item);
        return array;
    }

    @Test
    public void branchInitializeCopiesTheTrackerClientId() throws Exception {
        // The first initialize resolves true. A second call with a different argument leaves the
        // client id stored in the request metadata unchanged.
        assertEquals("resolve true", ((Outcome) call("RNBranchIo", "initialize", "UA-1-1", new Outcome())).value);
        String clientId = PrefHelper.getInstance(app).getRequestMetadata().getString("$google_analytics_client_id");
        call("RNBranchIo", "initialize", "UA-2-2", new Outcome());
        assertEquals(clientId, PrefHelper.getInstance(app).getRequestMetadata().getString("$google_analytics_client_id"));
    }

    /**
     * Reports into the shared outcome field, so a test reads the latest login result there.
     * Returns the activity that the login started for a result.
     */
    private ShadowActivity.IntentForResult logIn(String... permissions) throws Exception {
        call("FBLoginManager", "loginWithPermission", array(permissions), outcome);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Declared after logIn but initialised when the test instance is built, before any test method
     * runs.
     */
    private final Outcome outcome = new Outcome();

    @Test
    public void loginResolvesUserTokenAndPermissions() throws Exception {
        ShadowActivity.IntentForResult signIn = logIn("email");
        // The sign-in screen is built from the started intent, and its result code and intent are
        // fed back to the main activity, which completes the login.
        Activity screen = Robolectric.buildActivity(FacebookActivity.class, signIn.intent).setup().get();
        shadowOf(activity).receiveResult(signIn.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Strips the "resolve " prefix to parse the JSON the promise resolved with.
        JSONObject result = new JSONObject(outcome.value.substring("resolve ".length()));
        JSONObject user = result.getJSONObject("UserData").getJSONObject("data");
        assertTrue(user.has("id") && user.has("name") && user.has("email"));
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), result.getJSONObject("Accesstoken").getString("token"));
        assertEquals("[\"email\"]", result.getJSONObject("permissions").getJSONArray("grantedPermissions").toString());
    }

    @Test
    public void loginCancelRejectsAndAnErrorLogsOut() throws Exception {
        ShadowActivity.IntentForResult signIn = logIn("email");
        // A cancelled result rejects with the message Cancelled.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals("reject FacebookSDK Cancelled", outcome.value);

        signIn = logIn("email");
        // With a current token set and an OK result that carries no data, login rejects with an
        // authorization exception and the current token is cleared.
        AccessToken.setCurrentAccessToken(new AccessToken("old", "1", Collections.singleton("email")));
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        assertTrue(outcome.value, outcome.value.startsWith("reject com.facebook.FacebookAuthorizationException"));
        assertNull(AccessToken.getCurrentAccessToken());

        // With no current activity, login rejects with No current activity.
        context.onHostResume(null);
        logIn("email");
        assertEquals("reject FacebookSDK No current activity", outcome.value);
    }

    @Test
    public void pushTokenIsKeptOnTheDeviceAndAFailedTaskRejects() throws Exception {
        String token = ((Outcome) call("PushTokenModule", "getFCMToken", new Outcome())).value;
        // The token is 43 word characters or dashes, and a second call returns the same value.
        assertTrue(token, token.matches("resolve [\\w-]{43}"));
        assertEquals(token, ((Outcome) call("PushTokenModule", "getFCMToken", new Outcome())).value);

        // After a fetch the token file exists. Replacing it with a directory of the same name
        // makes the next fetch fail with code fcm.
        File saved = new File(app.getNoBackupFilesDir(), "push_token");
        assertTrue(saved.delete() && saved.mkdir());
        assertEquals("reject fcm Fetching FCM token failed", ((Outcome) call("PushTokenModule", "getFCMToken", new Outcome())).value);
    }

    @Test
    public void imageViewerStartsOnTheSelectedImageWithArgb8888() throws Exception {
        WritableNativeMap images = new WritableNativeMap();
        images.putArray("images", array("file:///a.png", "file:///b.png", "file:///c.png"));
        // Three images with position 2 selected, so the viewer must open on the third.
        call("RNImageViewer", "launchImageViewer", images, 2, "url", 100, 100, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        ImageViewerView viewer = Robolectric.buildActivity(ImageViewerView.class, started).setup().get();
        // The pager is the first child of the content view, and its current item must be the
        // requested index.
        assertEquals(2, ((ViewPager2) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0)).getCurrentItem());
        // Glide requests made from the viewer must carry the same options as a request set to
        // prefer ARGB_8888.
        assertEquals(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888).getOptions(), Glide.with(viewer).load("file:///a.png").getOptions());
    }

    @Test
    public void liveChatOpensTheWindowWithTheFourExtrasAndNeedsEveryKey() throws Exception {
        WritableNativeMap props = new WritableNativeMap();
        props.putString("licenseId", "L1");
        props.putString("groupId", "7");
        props.putString("name", "Ann");
        // Without an email the call throws before starting any activity; thrown catches the
        // reflective wrapper exception.
        assertTrue(thrown(() -> call("RNLiveChat", "launchLiveChat", props, new Outcome())));
        assertNull(shadowOf(app).getNextStartedActivity());

        props.putString("email", "ann@shop.example");
        assertEquals("resolve true", ((Outcome) call("RNLiveChat", "launchLiveChat", props, new Outcome())).value);
        LmsLiveChatView chat = Robolectric.buildActivity(LmsLiveChatView.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The window text is the first child of the first child of the content view, and it
        // combines all four values.
        TextView window = (TextView) ((ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("Live chat L1 / group 7\nAnn <ann@shop.example>", window.getText().toString());
    }

    interface Step {
        void run() throws Exception;
    }

    /**
     * Reports whether the step threw any Exception. Errors such as the AssertionError from call
     * still propagate, so a misspelled method fails the test instead of counting as thrown.
     */
    private static boolean thrown(Step step) {
        try {
            step.run();
            return false;
        } catch (Exception e) {
            return true;
        }
    }
}
