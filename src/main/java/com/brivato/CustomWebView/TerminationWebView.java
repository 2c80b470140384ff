package com.brivato.CustomWebView;

import android.content.Context;
import android.webkit.WebView;

/**
 * WebView that keeps the termination string RNTWebViewManager hands it and reports its pages
 * through WebViewEventClient.
 */
public class TerminationWebView extends WebView {
    private String terminationUrlString;

    public TerminationWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewEventClient());
    }

    public String getTerminationUrlString() {
        return terminationUrlString;
    }

    public void setTerminationUrlString(String terminationUrlString) {
        this.terminationUrlString = terminationUrlString;
    }
}
