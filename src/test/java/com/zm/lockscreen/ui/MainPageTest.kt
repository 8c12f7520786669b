/*
 * Exercises MainPage under Robolectric. open() attaches it to a host that records calls, runs its
 * create, view and screen-on callbacks in that order and idles the looper. Tests then reach its
 * adapter, binding and controller through the helper. Pages come either from the bundled defaults
 * or from a magazine file written to external storage. Other tests cover page-list building, stage
 * changes, broadcasts, the permission panel and touch on the bottom panel.
 */
package com.zm.lockscreen.ui

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.UserManager
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.tallalix.lockscreen.TallalixLockscreen
import com.tallalix.lockscreen.TallalixLockscreenConfiguration
import com.tallalix.lockscreen.levect.R
import com.zm.lockscreen.Magazines
import com.zm.lockscreen.PictorialAdItem
import com.zm.lockscreen.buildPageList
import com.zm.lockscreen.model.response.pictorials.Pictorial
import com.zm.lockscreen.model.response.pictorials.PictorialInfoItem
import com.zm.lockscreen.model.response.pictorials.ads.AppPermissionsInfo
import com.zm.lockscreen.model.response.pictorials.ads.PictorialAd
import kotlinx.serialization.protobuf.ProtoBuf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainPageTest {
    private val app = RuntimeEnvironment.getApplication()
    private val asked = ArrayList<String>()
    private val page = MainPage()

    /**
     * One pictorial with a single info item whose title and subtitle are t and s plus the id and
     * whose image is a bundled asset. The other arguments stay fixed.
     */
    private fun pictorial(id: String) =
        Pictorial(id, 2, "", listOf(), listOf(), listOf(PictorialInfoItem("t$id", "s$id", "file:///android_asset/1.png", 1)), "")

    /**
     * An ad with the given template string and one permission entry, used by the permission panel
     * tests.
     */
    private fun ad(template: String) = PictorialAd("app", "pkg.app", "", "1", "1", "dev", "http://127.0.0.1/p", "http://127.0.0.1/a.apk",
        template, listOf(), permissions = listOf(AppPermissionsInfo("camera", "takes pictures")))

    /**
     * Each round advances the paused main looper 200 ms and sleeps 50 ms so background work can
     * post results. Five rounds cover one simulated second.
     */
    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(50) }

    /**
     * Idles at most 20 times while the condition is false. It never fails by itself, so callers
     * assert afterwards.
     */
    private fun idleUntil(done: () -> Boolean) = repeat(20) { if (!done()) idle() }

    private fun open(): FrameLayout {
        // Marks external storage mounted before attaching, since served magazines are written
        // there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        page.attach(app, app, object : TallalixLockscreen.Host {
            override fun setStageType(stageType: Int) { asked.add("stage $stageType") }
            override fun setStageTitle(title: String?) {}
            override fun launch(key: String?) = true
            override fun unlock(intent: Intent?) { asked.add("unlock ${intent?.action}") }
            override fun requestUiFeature(features: Long) {}
        })
        page.onCreate()
        val root = FrameLayout(app)
        root.addView(page.onCreateView(root))
        page.onScreenOn()
        idle()
        return root
    }

    /**
     * The helper is a lazy delegate. Reading the generated viewModel$delegate field and taking its
     * value forces it and returns the same MainPageHelper the page uses.
     */
    private fun helper(): MainPageHelper =
        MainPage::class.java.getDeclaredField("viewModel\$delegate").apply { isAccessible = true }.get(page).let { (it as Lazy<*>).value as MainPageHelper }

    @Test
    fun pageListPutsAnAdAfterEveryRatePictorials() {
        // Trace with rate 2: p1 p2 ad1 p3 p4 ad2 p5, where type 1 is a pictorial and 3 an ad, and
        // p5 ends the list without an ad. With rate 0 no ad is inserted.
        val pages = buildPageList((1..5).map { pictorial("$it") }, listOf(ad("1"), ad("2")), 2)
        assertEquals(listOf(1, 1, 3, 1, 1, 3, 1), pages.map { it.type })
        assertEquals(listOf(1, 1), buildPageList(listOf(pictorial("1"), pictorial("2")), listOf(ad("1")), 0).map { it.type })
    }

    @Test
    fun pageShowsTheDefaultsEndlesslyAndFollowsTheStage() {
        open()
        val h = helper()
        // The defaults give three items, but the adapter reports Int.MAX_VALUE so the pager
        // scrolls endlessly. Real positions wrap: one before scrollOffset maps to the last item,
        // index 2.
        assertEquals(3, h.adapter.items.size)
        assertEquals(Int.MAX_VALUE, h.adapter.itemCount)
        assertEquals(2, h.adapter.getCurrentRealPos(h.adapter.scrollOffset - 1))
        // Stage 1 and then stage 2 are sent before the pager's visibility is checked in stage 2.
        page.onConfigurationChanged(TallalixLockscreenConfiguration().apply { stageType = 1 })
        page.onConfigurationChanged(TallalixLockscreenConfiguration().apply { stageType = 2 })
        idle()
        assertEquals(View.VISIBLE, h.binding.viewPager.visibility)
        // Flashlight state travels in the same configuration object and reaches the controller.
        page.onConfigurationChanged(TallalixLockscreenConfiguration().apply { stageType = 2; flashlightOn = true })
        assertEquals(true, h.controller.flashLightOn)
    }

    private fun serve(pictorials: Int, ads: Int) {
        val magazine = File(Environment.getExternalStorageDirectory(), ".magazine/magazine2.ds")
        magazine.parentFile!!.mkdirs()
        // Writes a protobuf Magazines with the given numbers of pictorials and ads and a rate of
        // 3, so an ad follows every three pictorials.
        magazine.writeBytes(ProtoBuf.encodeToByteArray(Magazines.serializer(),
            Magazines((1..pictorials).map { pictorial("$it") }, (1..ads).map { ad("$it") }, rate = 3)))
    }

    @Test
    fun servedPagesShowAtOnceAndAnUpdateAppendsBehindTheCurrentPage() {
        serve(3, 1)
        val root = open()
        val h = helper()
        val pager = h.binding.viewPager
        // Served pages replace the defaults once they are read, and the pager starts on
        // scrollOffset, which is real position 0.
        idleUntil { h.controller.pictorial?.id == "1" }
        assertEquals(h.adapter.scrollOffset, pager.currentItem)
        assertEquals("1", h.controller.pictorial!!.id)
        assertEquals("t1", root.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        // The lock stage's image switcher holds the pictorial (Robolectric's ViewAnimator shadow keeps its own child index).
        val switcher = h.binding.imageSwitcher
        fun picture() = (0 until switcher.childCount).firstNotNullOfOrNull { (switcher.getChildAt(it) as ImageView).drawable }
        idleUntil { picture() != null }
        assertNotNull(picture())
        // One step back wraps to the last of p1 p2 p3 ad1, which is the ad.
        pager.setCurrentItem(pager.currentItem - 1, false)
        idle()
        val current = pager.currentItem
        assertTrue(h.adapter.getItem(current) is PictorialAdItem)
        // The larger magazine builds p1 p2 p3 ad1 p4 p5 p6 ad2, eight items. After the append
        // broadcast the pager must stay on the same adapter position, still the ad, and the next
        // step must show pictorial 4.
        serve(6, 2)
        app.sendBroadcast(Intent("com.tallalix.lockscreen.levect.action_append"))
        idleUntil { h.adapter.items.size == 8 }
        assertEquals(8, h.adapter.items.size)
        assertEquals(current, pager.currentItem)
        assertTrue(h.adapter.getItem(current) is PictorialAdItem)
        pager.setCurrentItem(current + 1, false)
        idle()
        assertEquals("4", h.controller.pictorial!!.id)
    }

    @Test
    fun unlockStartsReadModeWithTheCurrentPage() {
        // Marks the user unlocked before opening the page. The tap on switch_text must then start
        // the read-mode activity at page 0.
        shadowOf(app.getSystemService(UserManager::class.java)).setUserState(android.os.Process.myUserHandle(), org.robolectric.shadows.ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED)
        val root = open()
        root.findViewById<View>(R.id.switch_text)!!.performClick()
        idle()
        val started = shadowOf(app).nextStartedActivity
        assertEquals("com.tallalix.lockscreen.levect.go.readmode", started?.action)
        assertEquals(0, started.getIntExtra("current_page", -1))
    }

    @Test
    fun adPageInstallsAndListsPermissions() {
        open()
        val adapter = helper().adapter
        adapter.showAd(ad("1"))
        // Drains every started service. showAd must have started the APK download service.
        val services = generateSequence { shadowOf(app).nextStartedService }.map { it.action }.toList()
        assertEquals(true, "com.tallalix.lockscreen.levect.action.download.apk" in services)
        // Creates an AD_A holder directly and assigns its ad, so the permission link can be
        // clicked without a laid-out pager.
        val holder = adapter.onCreateViewHolder(FrameLayout(app), PictorialAdapter.TYPE_AD_A) as PictorialAdapter.AdAViewHolder
        holder.ad = ad("1")
        holder.binding.tvPermission.performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals("com.zm.lockscreen.ui.permission.PermissionDialogActivity", started.component!!.className)
    }

    @Test
    fun permissionListClosesAndFreesThePanel() {
        open()
        val h = helper()
        // Showing the panel disables the controller. Its close button hides the panel and enables
        // the controller again.
        h.permissionViewHelper.show(ad("1").permissions)
        assertEquals(false, h.controller.enabled)
        h.binding.permissionDialog.closeButton.performClick()
        assertEquals(View.GONE, h.binding.permissionDialog.root.visibility)
        assertEquals(true, h.controller.enabled)
    }

    @Test
    fun serviceAndDownloadBroadcastsReachThePage() {
        val root = open()
        // Both broadcasts are handled on the main looper, hence the idle before the progress and
        // toast views are read.
        app.sendBroadcast(Intent("com.tallalix.lockscreen.levect.action_process").putExtra("process", 40))
        app.sendBroadcast(Intent("com.tallalix.lockscreen.levect.action.showToast").putExtra("msg", "app done"))
        idle()
        assertEquals(app.getString(R.string.update_process, 40), root.findViewById<TextView>(R.id.tv_update_progress)!!.text.toString())
        assertEquals("app done", root.findViewById<TextView>(R.id.tv_toast)!!.text.toString())
    }

    @Test
    fun bottomPanelDragsAndATapOnItOpensThePictorial() {
        val root = open()
        // A real measure and layout at 1080 by 1920 gives the touch coordinates meaning for the
        // panel.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        // The panel starts pushed down by 300 pixels, with its pivot at 300.
        val panel = helper().binding.slidePanel.apply { pivotY = 300f; translationY = 300f }
        fun touch(action: Int, y: Float) = panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 500f, y, 0))
        touch(MotionEvent.ACTION_DOWN, 1800f)
        // Dragging up 200 pixels, from 1800 to 1600, moves the panel from 300 to 100.
        touch(MotionEvent.ACTION_MOVE, 1600f)
        assertEquals(100f, panel.translationY)
        // Releasing settles the panel fully open at 0.
        touch(MotionEvent.ACTION_UP, 1600f)
        assertEquals(0f, panel.translationY)
        // With a pictorial carrying an http address, a tap without movement asks the host to
        // unlock with a VIEW intent, which is the last call recorded.
        helper().controller.pictorial = Pictorial("9", 2, "http://127.0.0.1/board", listOf(), listOf(), listOf(), "")
        touch(MotionEvent.ACTION_DOWN, 1800f)
        touch(MotionEvent.ACTION_UP, 1800f)
        idle()
        assertEquals("unlock android.intent.action.VIEW", asked.last())
    }
}
