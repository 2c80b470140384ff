/*
 * Keeps the default web view loading and only adds logging of resource errors for the campaign's
 * page.
 */
package webview

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.logging.Logger
import model.HtmlCampaignPayload

/** Loads an HTML campaign's page and logs what fails to load. */
class HtmlWebViewClient(private val payload: HtmlCampaignPayload) : WebViewClient() {

    /**
     * Logs at level 1 with the campaign id, the failing URL and the error text; loading itself is
     * left unchanged.
     */
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        Logger.print(1) {
            "InApp_8.5.0_HtmlWebViewClient onReceivedError() : ${payload.campaignId} ${request.url} ${error.description}"
        }
    }
}
