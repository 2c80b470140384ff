/*
 * Exposes TerminationWebView to React Native as the native view RNTWebView. React builds each
 * instance through createViewInstance. It then applies the source prop, which loads inline HTML,
 * and the terminationUrlString prop, which is handed to the view. The event constants tell React
 * which events the view can send back.
 */
package com.brivato.CustomWebView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class RNTWebViewManager extends SimpleViewManager<TerminationWebView> {

    /**
     * Name JavaScript uses to require this native view; getName returns it.
     */
    public static final String REACT_CLASS = "RNTWebView";
    ReactApplicationContext mCallerContext;
    public RNTWebViewManager(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
    }

    /**
     * Maps each of the three event names the view emits to a registration whose bubbled handler
     * prop has the same name. A JS component therefore receives onLoadBegin, onLoadingEnd and
     * onTerminationUrlDidFinishLoad through props of those names.
     */
    @javax.annotation.Nullable
    public static Map createExportedCustomDirectEventTypeConstants() {
        return MapBuilder.builder()
                .put("onTerminationUrlDidFinishLoad", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onTerminationUrlDidFinishLoad")))
                .put("onLoadBegin", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onLoadBegin")))
                .put("onLoadingEnd", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onLoadingEnd")))
                .build();
    }

    @Override
    @javax.annotation.Nullable
    public Map getExportedCustomBubblingEventTypeConstants() {
        return createExportedCustomDirectEventTypeConstants();
    }
    @Override
    public String getName() {
        return REACT_CLASS;
    }
    /**
     * A null source, or one without an html key, loads nothing. With html, the page loads with
     * baseUrl as its base, or an empty base URL when that key is missing.
     */
    @ReactProp(name = "source")
    public void setSource(TerminationWebView view, @javax.annotation.Nullable ReadableMap source) {
        if (source != null) {
            if (source.hasKey("html")) {
                String html = source.getString("html");
                String baseUrl = source.hasKey("baseUrl") ? source.getString("baseUrl") : "";
                view.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
            }
        }
    }

    @ReactProp(name = "terminationUrlString")
    public void setTerminationUrlString(TerminationWebView view, String terminationString) {
        view.setTerminationUrlString(terminationString);
    }

    @Override
    public TerminationWebView createViewInstance(ThemedReactContext reactContext) {
        TerminationWebView webView = new TerminationWebView(reactContext);
        return webView;
    }

}
