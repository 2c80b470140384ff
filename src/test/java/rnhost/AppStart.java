package rnhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.startup.InitializationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.brivato.MainActivity;
import com.brivato.MainApplication;
import com.example.shopapp.R;
import com.facebook.react.bridge.ReactApplicationContext;

import backend.BackendServer;
import keystore.FakeAndroidKeyStore;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's start under Robolectric (its host here): MainApplication and MainActivity start, then
 * each entry of the JSON file named by -Dcalls goes through the bridge. Robolectric's WebView loads
 * nothing, so for a web view this class plays the page engine: a load starts and finishes, a script
 * gets the page's HTML, and {"view", "tag", "navigate": url} is a link the user follows.
 * Run: mvn -B test -Dtest=AppStart -Dcalls=examples/calls.json
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final Map<View, ValueCallback<String>> scriptAnswered = new WeakHashMap<>();

    private static MainActivity activity;

    /** The app started, its packages in a bridge. */
    public static JsBridge startApp() {
        FakeAndroidKeyStore.install();
        // As the device does at the app's start: the manifest's startup provider (the process lifecycle).
        Robolectric.setupContentProvider(InitializationProvider.class, "com.example.shopapp.androidx-startup");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ReactApplicationContext context = new ReactApplicationContext(app);
        context.onHostResume(activity);
        return new JsBridge(context, app.getPackages());
    }

    /** Runs one entry, then lets the page engine, the main thread and pending promises finish (up to 10 s). */
    public static void run(JsBridge bridge, JSONObject entry) throws Exception {
        if (entry.has("navigate")) {
            WebView webView = (WebView) bridge.view(entry.optInt("tag", 1));
            String url = entry.getString("navigate");
            // the device's clock runs meanwhile, as the client may wait for a decision
            Thread clock = new Thread(() -> {
                try {
                    for (; ; ShadowSystemClock.advanceBy(Duration.ofMillis(10))) {
                        Thread.sleep(10);
                    }
                } catch (InterruptedException stopped) {
                    // the navigation is decided
                }
            });
            clock.start();
            try {
                boolean overridden = webView.getWebViewClient().shouldOverrideUrlLoading(webView, request(url));
                bridge.print("navigate " + url + (overridden ? " overridden" : " loads"));
                if (!overridden) {
                    webView.loadUrl(url);
                }
            } finally {
                clock.interrupt();
                clock.join();
            }
        } else {
            bridge.run(entry);
        }
        View view = entry.has("view") ? bridge.view(entry.optInt("tag", 1)) : null;
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            ShadowWebView page = shadowOf(webView);
            String url = page.getLastLoadedUrl();
            ShadowWebView.LoadDataWithBaseURL data = page.getLastLoadDataWithBaseURL();
            Object[] seen = view.getTag() == null ? new Object[2] : (Object[]) view.getTag();
            boolean urlNew = url != null && !url.equals(seen[0]);
            if (urlNew || data != seen[1]) {
                view.setTag(new Object[] {url, data});
                String pageUrl = urlNew ? url : data.baseUrl;
                webView.getWebViewClient().onPageStarted(webView, pageUrl, null);
                webView.getWebViewClient().onPageFinished(webView, pageUrl);
                ValueCallback<String> script = page.getLastEvaluatedJavascriptCallback();
                if (script != null && script != scriptAnswered.put(view, script)) {
                    script.onReceiveValue(urlNew ? "null" : JSONObject.quote(data.data));
                }
            }
        }
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            bridge.print("started " + started.toUri(0));
            show(bridge, started);
        }
        for (long end = System.currentTimeMillis() + 10_000; ; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (bridge.unsettled() == 0 || System.currentTimeMillis() > end) {
                break;
            }
        }
    }

    @Test
    public void start() throws Exception {
        JSONArray calls = new JSONArray(new String(Files.readAllBytes(Paths.get(System.getProperty("calls", "examples/calls.json")))));
        // The engagement SDK's backend stand-in, on the port of the app's sdk_base_url setting.
        BackendServer.start(RuntimeEnvironment.getApplication().getString(R.string.sdk_base_url));
        JsBridge bridge = startApp();
        for (int i = 0; i < calls.length(); i++) {
            run(bridge, calls.getJSONObject(i));
        }
    }

    /** Runs a started screen of the app, prints what it shows and hands its result back to MainActivity. */
    private static void show(JsBridge bridge, Intent started) throws Exception {
        if (started.getComponent() == null || !started.getComponent().getPackageName().equals(activity.getPackageName())) {
            return;
        }
        Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        for (int i = 0; i < 50; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle(); // images load meanwhile
        }
        bridge.print("shows " + shown(screen.findViewById(android.R.id.content)));
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        if (screen.isFinishing() && forResult != null) {
            shadowOf(activity).receiveResult(forResult.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
    }

    private static String shown(View view) {
        String what = view.getClass().getSimpleName();
        if (view instanceof TextView) {
            what += " " + JSONObject.quote(((TextView) view).getText().toString());
        } else if (view instanceof ImageView) {
            what += ((ImageView) view).getDrawable() == null ? " (empty)" : " (image)";
        } else if (view instanceof ViewPager2) {
            what += " page " + ((ViewPager2) view).getCurrentItem();
        }
        List<String> children = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            children.add(shown(((ViewGroup) view).getChildAt(i)));
        }
        return children.isEmpty() ? what : what + children;
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
