package ui.base

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.tallalix.lite.ui.activity.WebActivity

class WebActivityClient(private val activity: WebActivity) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        // The load state is shown only when onReceivedError has set hasLoaded since this page
        // started and the activity isn't finishing.
        if (!activity.isFinishing && activity.hasLoaded) {
            activity.showLoadState(1)
        }
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Reset on every navigation so an error from an earlier page doesn't count for this one.
        activity.hasLoaded = false
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame) activity.hasLoaded = true
        super.onReceivedError(view, request, error)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // 返回 false，由 WebView 自行加载新的 Url
        return false
    }
}
