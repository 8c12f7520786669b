/*
 * Covers the settings launcher ActivitySetting2 and its preference clicks, the WebActivity used
 * for policy links with its network and error states, the permission-check mode, and the
 * PrivacyFragment dialog. Preferences are clicked through the fragment's onPreferenceTreeClick.
 * Started services and activities are read from Robolectric's queues, which are drained before an
 * action whenever only that action's starts should be seen. Waits idle the main looper under a
 * five-second real-time deadline.
 */
package settings

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.privacy.JumpInfo
import com.tallalix.lite.ui.activity.WebActivity
import com.tallalix.lockscreen.levect.R
import com.zm.lockscreen.DataRequestService
import com.zm.lockscreen.model.setting.privacyDataStore
import com.zm.lockscreen.model.setting.settingDataStore
import com.zm.lockscreen.ui.permission.market.ActivitySetting2
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import ui.base.WebActivityClient

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * A getter, so every use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Component class name expected on intents sent to the data service.
     */
    private val service = "com.zm.lockscreen.DataRequestService"

    /**
     * Throws once 5 seconds of real time have passed with the condition still false. Each round
     * idles the main looper and sleeps 10 ms.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
    }

    /**
     * Resolves the MAIN and LAUNCHER entry from the manifest, checks that it is ActivitySetting2,
     * and builds that activity from the same intent.
     */
    private fun launcher(): ActivitySetting2 {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.resolveActivity(main, 0)!!.activityInfo
        assertEquals(ActivitySetting2::class.java.name, info.name)
        return Robolectric.buildActivity(ActivitySetting2::class.java, main.setClassName(app, info.name)).setup().get()
    }

    /**
     * Clicks a preference by key through the fragment held in R.id.settings. The key must exist,
     * or findPreference returns null and the call throws.
     */
    private fun ActivitySetting2.click(key: String) {
        val fragment = supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
        fragment.onPreferenceTreeClick(fragment.findPreference(key)!!)
    }

    /**
     * Pops every queued started service, leaving the queue empty.
     */
    private fun startedServices() = generateSequence { shadowOf(app).nextStartedService }.toList()

    @Test
    fun launcherShowsVersionAndPreferences() {
        val activity = launcher()
        assertEquals("当前版本：15.1.13_2", activity.findViewById<TextView>(R.id.version_text)!!.text.toString())
        val list = activity.findViewById<RecyclerView>(androidx.preference.R.id.recycler_view)!!
        // The preference list shows nine rows.
        assertEquals(9, list.adapter!!.itemCount)
    }

    @Test
    fun clearCacheStartsDataClear() {
        val activity = launcher()
        // Drains the starts made while launching, so the clear click must start exactly one
        // service.
        startedServices()
        activity.click("clear_cache")
        val sent = startedServices().single()
        assertEquals("com.tallalix.lockscreen.levect.data.clear", sent.action)
        assertEquals(service, sent.component!!.className)
    }

    @Test
    fun openingTheLauncherSchedulesTheUpdateAndTheSwitchCancelsIt() {
        runBlocking { app.privacyDataStore.updateData { it.copy(isAgree = true) } }
        val activity = launcher()
        var check: Intent? = null
        // Each try drains the queue, so the matching start must appear within a single call.
        // Consent is stored before launching.
        idleUntil { check = startedServices().firstOrNull { it.action == "com.tallalix.lockscreen.levect.check_auto_update" }; check != null }
        assertEquals(service, check!!.component!!.className)
        // The intent is delivered to the service by hand, because Robolectric records started
        // services without running them.
        Robolectric.buildService(DataRequestService::class.java, check).create().startCommand(0, 1)
        val work = WorkManager.getInstance(app)
        fun state() = work.getWorkInfosForUniqueWork("updateMagazinePeriod").get().firstOrNull()?.state
        idleUntil { state() == WorkInfo.State.ENQUEUED }
        // The click turns auto update off: the work is cancelled and the stored setting ends up
        // false.
        activity.click("auto_update_drawable")
        idleUntil { state() == WorkInfo.State.CANCELLED }
        assertFalse(runBlocking { app.settingDataStore.data.first().autoUpdateDrawable })
    }

    @Test
    fun linkOpensWebActivity() {
        launcher().click("option_qualification")
        val started = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        assertEquals("https://policy.lockscreen.example/protocols/magazineLockScreenApp/qualification.html", started.getStringExtra("web_url"))
    }

    /**
     * Starts WebActivity through its launcher and builds the activity from the intent the launcher
     * started.
     */
    private fun web(): WebActivity {
        WebActivity.Launcher.start(app, "https://policy.lockscreen.example/p.html", "title")
        return Robolectric.buildActivity(WebActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun webPageLoadsWithNetworkAndSaysNoNetworkOrLoadFailed() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // With no network capabilities the page shows no_network.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)
        assertEquals(app.getString(R.string.no_network), web().binding.webLoadErrorText.text.toString())

        // Wi-Fi capabilities count as a network, so the page loads the given URL and shows the
        // title.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val activity = web()
        assertEquals("https://policy.lockscreen.example/p.html", shadowOf(activity.binding.web).lastLoadedUrl)
        assertEquals("title", activity.binding.header.headerTitle.text.toString())

        // A separate client on the same activity is driven by hand to check error handling.
        val client = WebActivityClient(activity)
        client.onPageStarted(activity.binding.web, "u", null)
        // An error for a sub-resource, not the main frame, keeps the web view visible after the
        // page finishes.
        client.onReceivedError(activity.binding.web, request(false), error)
        client.onPageFinished(activity.binding.web, "u")
        assertEquals(View.VISIBLE, activity.binding.web.visibility)
        // A main-frame error followed by finish shows the load-failed text.
        client.onReceivedError(activity.binding.web, request(true), error)
        client.onPageFinished(activity.binding.web, "u")
        assertEquals(app.getString(R.string.load_failed_and_try_again), activity.binding.webLoadErrorText.text.toString())
    }

    /**
     * The same error object is passed for both requests. Only the request's main-frame flag
     * differs.
     */
    private val error = object : android.webkit.WebResourceError() {
        override fun getErrorCode() = -2
        override fun getDescription() = "unreachable"
    }

    /**
     * A minimal request whose only varying answer is isForMainFrame.
     */
    private fun request(main: Boolean) = object : android.webkit.WebResourceRequest {
        override fun getUrl() = android.net.Uri.parse("u")
        override fun isForMainFrame() = main
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun checkPermissionAsksTwoPermissionsAndClosesOnAnswer() {
        // The checkPermission extra makes the activity ask for permissions on start.
        val intent = Intent(app, ActivitySetting2::class.java).putExtra("checkPermission", true)
        val activity = Robolectric.buildActivity(ActivitySetting2::class.java, intent).setup().get()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        // One grant and one denial still finish the activity, so a mixed answer closes it too.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertTrue(activity.isFinishing)
    }

    /**
     * Hosts PrivacyFragment in a plain AppCompatActivity with the app theme, shows it under its
     * logTag, and waits until the permission list has laid out two rows.
     */
    private fun dialog(): Pair<AppCompatActivity, PrivacyFragment> {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.setTheme(R.style.Theme_MainActivityStyle)
        val fragment = PrivacyFragment()
        fragment.show(host.supportFragmentManager, fragment.logTag)
        idleUntil { fragment.view?.findViewById<RecyclerView>(R.id.rv_permission_infos)?.childCount == 2 }
        return host to fragment
    }

    @Test
    fun privacyDialogListsLinksAgreesAndDeclines() {
        val (host, fragment) = dialog()
        val view = fragment.requireView()
        val items = view.findViewById<RecyclerView>(R.id.rv_permission_infos)!!
        assertEquals("电话", items.getChildAt(0).findViewById<TextView>(R.id.tv_title)!!.text.toString())
        val content = view.findViewById<TextView>(R.id.tv_content)!!.text as android.text.Spanned
        val spans = content.getSpans(0, content.length, android.text.style.ClickableSpan::class.java)
        // The content text carries four clickable links, and the first opens WebActivity.
        assertEquals(4, spans.size)
        spans[0].onClick(view)
        assertEquals(WebActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        val agreed = mutableListOf<Boolean>()
        // The model is scoped to the host activity. The agree click must emit true on its
        // checkStatus.
        val model = ViewModelProvider(host).get(PermissionViewModel::class.java)
        // Unconfined starts collecting at once on the current thread, so no emission after the
        // click is missed. The job is cancelled once true has been seen.
        val job = kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.Unconfined) { model.checkStatus.collect { agreed += it } }
        view.findViewById<View>(R.id.tv_agree)!!.performClick()
        idleUntil { agreed == listOf(true) }
        job.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(runBlocking { app.privacyDataStore.data.first().isAgree })
        // The fragment has been dismissed: it is either still being removed or already detached.
        assertTrue(fragment.isRemoving || !fragment.isAdded)

        val (host2, fragment2) = dialog()
        // Declining on a fresh dialog finishes the host activity.
        fragment2.requireView().findViewById<View>(R.id.tv_disagree)!!.performClick()
        assertTrue(host2.isFinishing)
    }
}
