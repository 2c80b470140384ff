package webview

import android.content.Context
import android.webkit.WebView

/** The web view an HTML in-app is shown in. */
class HtmlWebView(context: Context) : WebView(context)
