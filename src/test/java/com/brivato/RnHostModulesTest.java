/*
 * Exercises the native modules and the web view through the JsBridge that AppStart.startApp
 * returns. Each call is fed to the bridge as a JSON entry, and the test reads what the bridge
 * printed. run hands one entry to AppStart.run and returns the last printed line. resolved parses
 * the JSON that follows " resolve " in such a line. The bridge is a field, and JUnit builds a new
 * test instance per test, so each test starts from a fresh app start.
 */
package com.brivato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.webkit.WebView;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rnhost.AppStart;
import rnhost.JsBridge;

/** Jobs 1, 2, 9, 10, 11 through the bridge, as MainApplication's packages create the modules. */
@RunWith(RobolectricTestRunner.class)
public class RnHostModulesTest {
    private final JsBridge bridge = AppStart.startApp();

    /** Runs one calls-file entry and returns the last line it printed. */
    private String run(String entry) throws Exception {
        AppStart.run(bridge, new JSONObject(entry));
        // Throws if nothing has been printed. When an entry prints several lines only the last is
        // returned, which is why some checks search the whole printed list.
        return bridge.printed.get(bridge.printed.size() - 1);
    }

    private static JSONObject resolved(String line) throws Exception {
        // 9 is the length of " resolve ", so parsing starts right after the marker.
        return new JSONObject(line.substring(line.indexOf(" resolve ") + 9));
    }

    @Test
    public void packagesRegisterTheirModules() {
        // The first printed line lists the module names in this order and then the view managers;
        // .* allows other names between them.
        assertTrue(bridge.printed.get(0), bridge.printed.get(0).matches(
                "modules .*BundleStartupPerformance.*RecaptchaEnterpriseReactNative.*PosthogReactNativeSessionReplay.*RNNativeApiClient.*PushNotificationStatus.* views \\[\"RNTWebView\"]"));
    }

    @Test
    public void stopResolvesElapsedOnceThenRejects() throws Exception {
        // The first stop resolves with a whole number of elapsed time, and a second stop rejects
        // with an IllegalStateException.
        assertTrue(run("{module:BundleStartupPerformance,method:stop}").matches("BundleStartupPerformance.stop resolve \\d+"));
        assertTrue(run("{module:BundleStartupPerformance,method:stop}").contains("reject java.lang.IllegalStateException"));
    }

    @Test
    public void pushStatusIsOffWhenAChannelIsBlocked() throws Exception {
        String check = "{module:PushNotificationStatus,method:checkPushNotificationStatus}";
        // With no channels the status is true. Creating a channel with IMPORTANCE_NONE turns it
        // false, while hasPrompted stays true.
        assertTrue(run(check).endsWith("callback [{\"hasPrompted\":true,\"status\":true}]"));
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                .createNotificationChannel(new NotificationChannel("orders", "Orders", NotificationManager.IMPORTANCE_NONE));
        assertTrue(run(check).endsWith("callback [{\"hasPrompted\":true,\"status\":false}]"));
    }

    @Test
    public void nativeApiClientResolvesRedirectsAndRejectsErrors() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Three responses are queued and each run below takes the next one: a 200 with a
            // custom header and two cookies, then a 302, then a 500.
            server.enqueue(new MockResponse().setBody("ok").addHeader("X-Shop", "1").addHeader("Set-Cookie", "a=1").addHeader("Set-Cookie", "b=2"));
            server.enqueue(new MockResponse().setResponseCode(302).addHeader("Location", "/elsewhere"));
            server.enqueue(new MockResponse().setResponseCode(500));
            String call = "{module:RNNativeApiClient,method:call,args:['" + server.url("/api") + "',";
            // The entry uses unquoted keys and single quotes, which org.json accepts; the cookies
            // come back joined with "; " in header order.
            JSONObject ok = resolved(run(call + "{method:'POST',body:'{}',headers:{'Content-Type':'text/plain'}}]}"));
            assertEquals(200, ok.getInt("code"));
            assertEquals("ok", ok.getString("body"));
            assertEquals("a=1; b=2", ok.getString("cookies"));
            assertEquals("1", ok.getJSONObject("headers").getString("X-Shop"));
            // takeRequest returns the first recorded request, so this checks that the POST body
            // arrived as given.
            assertEquals("{}", server.takeRequest().getBody().readUtf8());
            // With followRedirects false, the 302 is resolved as the result instead of being
            // followed.
            assertEquals(302, resolved(run(call + "{followRedirects:false}]}")).getInt("code"));
            // A 500 rejects with Native_Api_Error instead of resolving.
            assertTrue(run(call + "{}]}").startsWith("RNNativeApiClient.call reject Native_Api_Error"));
            // A fourth response is queued after the first three are used, to show the client still
            // works after an error.
            server.enqueue(new MockResponse().setBody("posted"));
            assertEquals("posted", resolved(run(call + "{method:'POST'}]}")).getString("body"));
        }
    }

    @Test
    public void webViewEmitsLoadAndTerminationEvents() throws Exception {
        // The baseUrl ends in the termination string, so loading emits the finish event with the
        // page HTML, "/" escaped by JSON, and target 3. The loading-end event was printed before
        // it.
        assertEquals("event RCTEventEmitter.receiveEvent [3,\"onTerminationUrlDidFinishLoad\",{\"details\":\"<b>paid<\\/b>\",\"target\":3}]",
                run("{view:RNTWebView,tag:3,props:{source:{html:'<b>paid</b>',baseUrl:'https://shop.example/pay/done'},terminationUrlString:'/done'}}"));
        assertTrue(bridge.printed.contains("event RCTEventEmitter.receiveEvent [3,\"onLoadingEnd\",{\"loading\":false,\"target\":3}]"));
        // an empty termination string matches nothing: only the end event
        int before = bridge.printed.size();
        run("{view:RNTWebView,tag:3,props:{terminationUrlString:'',source:{html:'<i>x</i>',baseUrl:'https://shop.example/a'}}}");
        // Exactly one new line means no termination event fired.
        assertEquals(1, bridge.printed.size() - before);
        // undecided navigation loads after the wait
        assertEquals("event RCTEventEmitter.receiveEvent [3,\"onLoadingEnd\",{\"loading\":false,\"target\":3}]", run("{view:RNTWebView,tag:3,navigate:'https://shop.example/b'}"));
        assertTrue(bridge.printed.contains("navigate https://shop.example/b loads"));
        // An intent: URL starts an activity whose URI takes its scheme from the intent extras and
        // gains the BROWSABLE category.
        assertTrue(run("{view:RNTWebView,tag:3,navigate:'intent://scan/#Intent;scheme=shop;package=com.example.scanner;end'}")
                .startsWith("started shop://scan/#Intent;category=android.intent.category.BROWSABLE;package=com.example.scanner;"));
        // a plain link asked through the URL form loads; an app and fallback that nothing handles start nothing
        WebView page = (WebView) bridge.view(3);
        // false means the web view is left to load the link itself.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(page, "https://shop.example/c"));
        // checkActivities(true) makes starting an activity with no handler throw, so the true
        // return below means the URL was consumed without starting anything.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(page, "intent://scan/#Intent;scheme=shop;package=com.example.scanner;S.browser_fallback_url=shop%3A%2F%2Fx;end"));
    }
}
