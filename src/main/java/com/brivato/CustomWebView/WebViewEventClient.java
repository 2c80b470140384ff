package com.brivato.CustomWebView;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.util.JsonReader;
import android.util.JsonToken;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.io.IOException;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicReference;

import android.util.Pair;

public class WebViewEventClient extends WebViewClient {
    /**
     * Precondition: webView is a TerminationWebView whose context is a ReactContext, or the casts
     * throw ClassCastException. loading true sends onLoadBegin and false sends onLoadingEnd, with
     * the same payload shape.
     */
    private void emitLoadingEvent(WebView webView, boolean loading) {
        TerminationWebView terminationView = (TerminationWebView)webView;
        ReactContext context = (ReactContext) terminationView.getContext();
        WritableMap event = Arguments.createMap();
        // The view id is both the target field and the tag receiveEvent uses to route the event to
        // the matching JS component.
        event.putDouble("target", terminationView.getId());
        event.putBoolean("loading", loading);

        String type;
        if (loading) {
            type = "onLoadBegin";
        } else {
            type = "onLoadingEnd";
        }

        context.getJSModule(RCTEventEmitter.class).receiveEvent(
                terminationView.getId(),
                type,
                event);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);

        // A null URL ends here, so neither loading nor termination events are sent.
        if (url == null) {
            return;
        }

        // A finished about:blank sends no end event, while onPageStarted does send a begin event
        // for it.
        if (!url.equals("about:blank")) {
            emitLoadingEvent(webView, false);
        }

        TerminationWebView terminationView = (TerminationWebView)webView;
        // The termination match is a substring test on the finished URL. It emits a begin event
        // instead of an end event, then reads the page HTML to send as details.
        // As in onPageStarted, an empty termination string counts as unset.
        if (terminationView.getTerminationUrlString() != null && !terminationView.getTerminationUrlString().isEmpty()
                && url.contains(terminationView.getTerminationUrlString())) {
            // Example: with termination string "done" and a finished URL "/order/done", JS
            // receives onLoadingEnd, then onLoadBegin, and onTerminationUrlDidFinishLoad once the
            // script result arrives.
            emitLoadingEvent(webView, true);

            // get detail string on js side
            webView.evaluateJavascript(
                    "document.documentElement.innerHTML",
                    new ValueCallback<String>() {
                        private void emitTerminationDetails(String details) {
                            TerminationWebView terminationView = (TerminationWebView)webView;
                            ReactContext context = (ReactContext) terminationView.getContext();
                            WritableMap event = Arguments.createMap();
                            event.putDouble("target", webView.getId());
                            event.putString("details", details);

                            String type =  "onTerminationUrlDidFinishLoad";

                            context.getJSModule(RCTEventEmitter.class).receiveEvent(
                                    webView.getId(),
                                    type,
                                    event);
                        }
                        public void handleJsResult(String details) {

                            // evaluateJavascript hands back the script result JSON-encoded, so the
                            // HTML arrives as a quoted string with escapes, which the lenient
                            // reader decodes.
                            JsonReader reader = new JsonReader(new StringReader(details));
                            reader.setLenient(true);

                            try {
                                // Only a string result is emitted; a result such as null or an
                                // object gives no event. Example: the value "\"<b>x</b>\"" becomes
                                // <b>x</b>.
                                if (reader.peek() == JsonToken.STRING) {
                                    String msg = reader.nextString();
                                    if (msg != null) {
                                        emitTerminationDetails(msg);
                                    }
                                }
                            } catch (IOException e) {
                                // unreadable result: nothing to emit
                            } finally {

                                // Runs after both a normal read and an IOException, so the reader
                                // is always closed.
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        @Override
                        public void onReceiveValue(String value) {
                            handleJsResult(value);
                        }
                    }
            );
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon){
        super.onPageStarted(view, url, favicon);
        // A null view or an unset termination string leaves an empty string, which the check below
        // treats as no match.
        final TerminationWebView terminationWebView = (TerminationWebView)view;

        String terminationUrlString = "";
        if (terminationWebView != null && terminationWebView.getTerminationUrlString() != null) {
            terminationUrlString = terminationWebView.getTerminationUrlString();
        }
        // Example: with termination string "success", starting "/pay/success" emits onLoadBegin; a
        // start of about:blank emits it even with no termination string.
        if (url.equals("about:blank") ||
                (!terminationUrlString.equals("") && url.contains(terminationUrlString))) {
            emitLoadingEvent(view, true);
        }
    }

    @Override
    public void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null &&
                url.startsWith("intent://")) {
            view.getSettings().setJavaScriptEnabled(true);
            view.getSettings().setDomStorageEnabled(true);

            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // With component and selector cleared, the target is resolved from the
                    // intent's package, action and data. The BROWSABLE category limits it to
                    // activities that accept browser links.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    PackageManager packageManager = view.getContext().getPackageManager();
                    // An intent without a package is not launched, yet the URL is still consumed
                    // by the return true below.
                    if (intent.getPackage() != null) {
                        try {
                            view.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // When no app handles the intent, the browser_fallback_url extra, if
                            // present, is opened with ACTION_VIEW; a failure there is only logged.
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            if (fallbackUrl != null) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
                                try {
                                    view.getContext().startActivity(browserIntent);
                                } catch (ActivityNotFoundException fallbackNotFound) {
                                    fallbackNotFound.printStackTrace();
                                }
                            }
                        }
                        return true;
                    }
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return true;

        }
        return false;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // WebView calls only this form, so intent:// links go to the form that handles them.
        if (request.getUrl().toString().startsWith("intent://")) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        // Each call gets a new entry: an id used to remove it later and an AtomicReference whose
        // value the loop below reads as the decision.
        Pair lockEntry = UrlLoadingGate.locks.newLock();
        int id = (Integer) lockEntry.first;
        AtomicReference result = (AtomicReference) lockEntry.second;
        try {
            // wait needs the monitor of result, so the loop runs inside this block. Looping while
            // the value is UNDECIDED also absorbs early wakeups.
            synchronized(result) {
                long startTime = SystemClock.elapsedRealtime();
                while(result.get() == UrlLoadingGate.LockTable.Decision.UNDECIDED) {
                    // Example: a wait returning at exactly 250 ms passes this check, since 250 >
                    // 250 is false, and waits once more, so the total can approach 500 ms.
                    if (SystemClock.elapsedRealtime() - startTime > 250) {
                        // no result within 250ms: allow url loading by default
                        UrlLoadingGate.locks.removeLock(id);
                        return false;
                    }
                    result.wait(250);
                }
            }
        } catch (InterruptedException e) {
            UrlLoadingGate.locks.removeLock(id);
            return false;
        }
        // Only SHOULD_OVERRIDE blocks the load; any other decision allows it. The entry is removed
        // here as on the timeout and interrupt exits.
        boolean shouldOverride = result.get() == UrlLoadingGate.LockTable.Decision.SHOULD_OVERRIDE;
        UrlLoadingGate.locks.removeLock(id);
        return shouldOverride;
    }

}
