/*
 * Shows a web page in a WebView through a hand-built view binding, and swaps in an error icon and
 * text when the page cannot be loaded. onCreate inflates the layout and resolves each required
 * view. It sets the title from the launching intent, and it configures and loads the WebView only
 * when the active network uses Wi-Fi, cellular or Ethernet; otherwise it calls showLoadState.
 * showLoadState reads the binding, so it must not run before onCreate has assigned it.
 * Launcher.start builds the intent with the two extras that onCreate reads.
 */
package com.tallalix.lite.ui.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings

import com.tallalix.lockscreen.levect.R

import databinding.ActivityWebBinding
import databinding.HeaderBinding

import ui.base.BaseActivity
import ui.base.ClickListener
import ui.base.WebActivityClient

open class WebActivity : BaseActivity() {
    /**
     * Assigned once in onCreate; every other member that touches the views goes through it.
     */
    lateinit var binding: ActivityWebBinding
    var loadFailed: Boolean = false

    final override fun onCreate() {
        // Bind the views by hand; a missing view fails with its resource name
        val view = layoutInflater.inflate(R.layout.privacy_activity_web, null, false)
        val root = view as ConstraintLayout
        // The header is looked up first because the back button and the title are searched for
        // inside it, not in the root. The title's id comes from the ads module's resource class.
        val headerView = ViewBindings.findChildViewById<View>(view, R.id.header)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.header)
            )
        val back = ViewBindings.findChildViewById<ImageView>(headerView, R.id.back)
            ?: throw NullPointerException(
                "Missing required view with ID: " + headerView.resources.getResourceName(R.id.back)
            )
        val headerLayout = headerView as ConstraintLayout
        val headerTitle = ViewBindings.findChildViewById<TextView>(
            headerView,
            com.tallalix.lockscreen.ads.R.id.header_title
        ) ?: throw NullPointerException(
            "Missing required view with ID: " +
                headerView.resources.getResourceName(com.tallalix.lockscreen.ads.R.id.header_title)
        )
        val header = HeaderBinding(headerLayout, back, headerTitle)
        val web = ViewBindings.findChildViewById<WebView>(view, R.id.web)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.web)
            )
        val errorIcon = ViewBindings.findChildViewById<ImageView>(view, R.id.web_load_error_icon)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.web_load_error_icon)
            )
        val errorText = ViewBindings.findChildViewById<TextView>(view, R.id.web_load_error_text)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.web_load_error_text)
            )
        binding = ActivityWebBinding(root, header, web, errorIcon, errorText)
        setContentView(root)
        // A missing "web_title" extra gives null, which leaves the title empty.
        binding.header.headerTitle.text = intent.getStringExtra("web_title")
        binding.header.back.setOnClickListener(ClickListener(this, 0))
        if (intent != null) {
            val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Stays false unless three checks pass: there is an active network, its capabilities
            // can be read, and it uses one of the listed transports. A network whose only
            // transport is, for example, VPN or Bluetooth counts as offline and gets the
            // no-network state.
            var connected = false
            val activeNetwork = manager.activeNetwork
            if (activeNetwork != null) {
                val capabilities = manager.getNetworkCapabilities(activeNetwork)
                if (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                ) {
                    connected = true
                }
            }
            if (connected) {
                val url = intent.getStringExtra("web_url")
                // JavaScript and DOM storage are turned on before the client is attached and
                // before any URL loads, so the first page already runs with them.
                binding.web.settings.javaScriptEnabled = true
                binding.web.settings.domStorageEnabled = true
                binding.web.webViewClient = WebActivityClient(this)
                // With no "web_url" extra nothing loads and no error state is shown, so the
                // WebView stays blank.
                if (url != null) {
                    binding.web.loadUrl(url)
                }
            } else {
                showLoadState(STATE_NO_NETWORK)
            }
        } else {
            showLoadState(STATE_NULL_INTENT)
        }
    }

    /**
     * Switches from the page to the error views and picks the icon and message from the state
     * code. The web view becomes INVISIBLE rather than GONE, so the layout keeps its space.
     * STATE_NULL_INTENT keeps whatever icon the error view already has and only sets the text.
     */
    fun showLoadState(state: Int) {
        binding.web.visibility = View.INVISIBLE
        binding.webLoadErrorIcon.visibility = View.VISIBLE
        binding.webLoadErrorText.visibility = View.VISIBLE
        var res: Int
        // Visibility is changed before this check, so an unknown code such as DEFAULT_STATE (0)
        // still hides the page and shows the error views, only without a new icon or text.
        when (state) {
            STATE_NULL_INTENT -> {
                res = R.string.null_intent
            }
            STATE_NO_NETWORK -> {
                binding.webLoadErrorIcon.setImageDrawable(AppCompatResources.getDrawable(this,R.drawable.privacy_ic_dismiss_network))
                res = R.string.no_network
            }
            STATE_UNKNOWN_FAIL -> {
                binding.webLoadErrorIcon.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.privacy_ic_refresh_network))
                res = R.string.load_failed_and_try_again
            }
            else -> return
        }
        // Reached only for the three known states, and each of them assigns res.
        binding.webLoadErrorText.text = getString(res)
    }

    /**
     * Outside callers passing DEFAULT_STATE get the early return in showLoadState.
     */
    companion object {
        const val DEFAULT_STATE = 0
        const val STATE_NULL_INTENT = 3
        /**
         * Private, so only this class can request the no-network screen; the other codes are
         * public for outside callers.
         */
        private const val STATE_NO_NETWORK = 2
        const val STATE_UNKNOWN_FAIL = 1
    }

    object Launcher {
        @JvmStatic
        fun start(context: Context, url: String, webTitle: String?) {
            // FLAG_ACTIVITY_NEW_TASK lets start be called with a non-Activity context such as an
            // Application. The intent targets WebActivity itself, not a subclass.
            context.startActivity(
                Intent(
                    context,
                    WebActivity::class.java
                ).putExtra("web_url", url)
                    .putExtra("web_title", webTitle)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
