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
        // The load state is shown only when onReceivedError has set loadFailed since this page
        // started and the activity isn't finishing.
        if (!activity.isFinishing && activity.loadFailed) {
            activity.showLoadState(WebActivity.STATE_UNKNOWN_FAIL)
        }
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Reset on every navigation so an error from an earlier page doesn't count for this one.
        activity.loadFailed = false
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame) activity.loadFailed = true
        super.onReceivedError(view, request, error)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // 返回 false，由 WebView 自行加载新的 Url
        return false
    }
}
