// The keyguard host's part, as a stand-in (the host program is not rebuilt): loads the plug-in MainPage, attaches it,
// creates it, puts its view on screen, turns the screen on and off, changes the stage and the flashlight, and prints
// what the plug-in asks of the host; the services it starts and the activity it starts on unlock (read mode) are
// started as the system would.
// Run by AppStart with -Dstart.kind=host.
package start

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.tallalix.lockscreen.TallalixLockscreen
import com.tallalix.lockscreen.TallalixLockscreenConfiguration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class HostExample(private val start: AppStart) {
    private val app = RuntimeEnvironment.getApplication()
    val asked = ArrayList<String>()

    private val host = object : TallalixLockscreen.Host {
        override fun setStageType(stageType: Int) = record("stage $stageType")
        override fun setStageTitle(title: String?) = record("title $title")
        override fun launch(key: String?): Boolean { record("launch $key"); return true }
        override fun unlock(intent: Intent?) = record("unlock $intent")
        override fun requestUiFeature(features: Long) = record("uiFeature $features")
    }

    private fun record(what: String) {
        asked.add(what)
        println("host <- $what")
    }

    /** The host's screen: the plug-in's view goes into a window, where it is laid out and drawn. */
    private val screen = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
    private val container = FrameLayout(screen)

    private val services = HashMap<String, org.robolectric.android.controller.ServiceController<android.app.Service>>()

    /** The system's part: the services the plug-in starts (the data service) are started, one instance each. */
    private fun startServices() = generateSequence { shadowOf(app).nextStartedService }.forEach { intent ->
        val name = app.packageManager.resolveService(intent, 0)?.serviceInfo?.name ?: return@forEach
        @Suppress("UNCHECKED_CAST")
        services.getOrPut(name) { org.robolectric.Robolectric.buildService(Class.forName(name) as Class<android.app.Service>, intent).create() }
            .withIntent(intent).startCommand(0, 1)
    }

    private fun step(name: String) {
        startServices()
        start.run(1300)
        val title = container.findViewById<TextView>(id("tv_title"))
        val pager = container.findViewById<View>(id("vp_main"))
        println("== $name: title \"${title?.text}\", pager ${if (pager?.visibility == View.VISIBLE) "shown" else "hidden"}")
    }

    private fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    private fun config(stage: Int, flashlight: Boolean) = TallalixLockscreenConfiguration().apply {
        stageType = stage
        flashlightOn = flashlight
    }

    fun run() {
        if (System.getProperty("start.log") == "true") org.robolectric.shadows.ShadowLog.stream = System.out
        val page = Class.forName("com.zm.lockscreen.ui.MainPage").getDeclaredConstructor().newInstance() as TallalixLockscreen
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        shadowOf(app.getSystemService(android.os.UserManager::class.java)).setUserState(android.os.Process.myUserHandle(), org.robolectric.shadows.ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED)
        page.attach(app, app, host)
        page.onCreate()
        container.addView(page.onCreateView(container), ViewGroup.LayoutParams(-1, -1))
        screen.setContentView(container)
        page.onConfigurationChanged(config(1, false))
        page.onScreenOn()
        step("screen on, lock stage")
        page.onConfigurationChanged(config(2, false))
        step("magazine stage")
        val pager = container.findViewById<androidx.viewpager2.widget.ViewPager2>(id("vp_main"))!!
        repeat(3) {
            pager.setCurrentItem(pager.currentItem + 1, false)
            step("swiped to page ${pager.currentItem}")
        }
        page.onConfigurationChanged(config(2, true))
        step("flashlight on")
        start.show(screen.window.decorView)
        container.findViewById<View>(id("switch_text"))!!.performClick()
        step("switch clicked")
        // The system's part: the activity the plug-in asked for (read mode) is started.
        val readMode = shadowOf(app).nextStartedActivity
        println("started activity: $readMode")
        app.packageManager.resolveActivity(readMode, 0)?.activityInfo?.let {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(it.name) as Class<android.app.Activity>
            val activity = org.robolectric.Robolectric.buildActivity(cls, readMode).setup().get()
            start.run(1300)
            println("== read mode: ${activity.javaClass.simpleName} on page ${readMode.getIntExtra("current_page", -1)}")
        }
        page.onScreenOff()
        step("screen off")
        page.onDestroyView()
        page.onDestroy()
        page.onDetach()
        println("host was asked: $asked")
    }
}
