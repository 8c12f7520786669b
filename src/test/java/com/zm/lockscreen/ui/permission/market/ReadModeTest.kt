/*
 * Tests MainActivity2, the read-mode activity opened by the readmode action with a current_page
 * extra. It covers wrap-around paging, toasts, the splash ad slot's step counting, the once-a-day
 * privacy dialog and permission requests, network-driven refreshes, and finishing on screen off or
 * user present. Each start() builds, sets up and idles a new activity while the content server
 * rule runs, and keeps its controller so the last test can destroy it. The privacy record written
 * before a start decides whether the dialog appears.
 */
package com.zm.lockscreen.ui.permission.market

import android.Manifest
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.widget.FrameLayout
import com.tallalix.lockscreen.TallalixLockscreen
import com.tallalix.lockscreen.ads.splash.SplashNestedAds
import com.zm.lockscreen.ContentServerRule
import com.zm.lockscreen.ad.Switch
import com.zm.lockscreen.model.setting.Privacy
import com.zm.lockscreen.model.setting.privacyDataStore
import com.zm.lockscreen.ui.MainPage
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReadModeTest {
    @get:Rule val server = ContentServerRule()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each round advances the paused main looper 300 ms and sleeps 50 ms of real time.
     */
    private fun idle(times: Int = 5) = repeat(times) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); Thread.sleep(50) }

    /**
     * Idles one round at a time, at most 50 rounds, while the condition is false. Callers assert
     * afterwards.
     */
    private fun waitFor(done: () -> Boolean) = repeat(50) { if (!done()) idle(1) }

    /**
     * Replaces the whole privacy record instead of copying one field.
     */
    private fun privacy(p: Privacy) = runBlocking { app.privacyDataStore.updateData { p } }

    /**
     * Holds the controller of the latest started activity, so destroy acts on that one.
     */
    private var controller = Robolectric.buildActivity(MainActivity2::class.java)

    private fun start(page: Int = 0): MainActivity2 {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val intent = Intent("com.tallalix.lockscreen.levect.go.readmode").putExtra("current_page", page)
        controller = Robolectric.buildActivity(MainActivity2::class.java, intent).setup()
        idle()
        return controller.get()
    }

    /**
     * Real page index behind the pager's current adapter position.
     */
    private fun MainActivity2.page() = pageHelper.adapter.getCurrentRealPos(pageHelper.binding.vpMain.currentItem)

    @Test
    fun opensOnThePageSwipesAndThePlugInFollows() {
        // Not agreed but obtained now, so the daily privacy dialog is not due.
        privacy(Privacy(false, System.currentTimeMillis()))
        val asked = ArrayList<String>()
        // A MainPage with a recording host receives what the activity forwards to the plug-in.
        val plugIn = MainPage()
        plugIn.attach(app, app, object : TallalixLockscreen.Host {
            override fun setStageType(stageType: Int) {}
            override fun setStageTitle(title: String?) {}
            override fun launch(key: String?): Boolean { asked.add("launch $key"); return true }
            override fun unlock(intent: Intent?) { asked.add("unlock ${intent?.action}") }
            override fun requestUiFeature(features: Long) {}
        })
        plugIn.onCreate()
        plugIn.onCreateView(FrameLayout(app))
        plugIn.onScreenOn()
        val activity = start(2)
        assertEquals(2, activity.page())
        // One step forward from page 2 of the three default pages wraps to page 0.
        activity.pageHelper.binding.vpMain.currentItem += 1
        idle()
        assertEquals(0, activity.page())
        // The failure is triggered after each check, so a toast must still appear after a failed
        // splash slot.
        for (toast in listOf("before", "after a failed splash slot")) {
            activity.pageHelper.controller.showToast(toast)
            idle(1)
            assertEquals(toast, activity.pageHelper.binding.card.tvCardToast.text.toString())
            activity.splashHelper.onAdShowFail()
        }
        // The activity broadcasts the page it moved to, 0, for the plug-in to follow.
        val sent = shadowOf(app).broadcastIntents.last { it.action == "com.tallalix.lockscreen.levect.activity.switch.page" }
        assertEquals(0, sent.getIntExtra("current_page", -1))
        // Flashlight launch and unlock go through the plug-in's host, in call order.
        activity.callbacks.launchFunction("flashlight")
        activity.callbacks.unlock(Intent("settings.open"))
        idle()
        assertEquals(listOf("launch flashlight", "unlock settings.open"), asked)
    }

    @Test
    fun stepsWrapAroundAndTheSplashSlotAsksForAnAdEveryFewPages() {
        privacy(Privacy(false, System.currentTimeMillis()))
        val activity = start(0)
        val splash = activity.splashHelper
        splash.switchState = Switch(true)
        val cb = activity.callbacks
        // currentPosition counts signed steps across the three pages, so going from 0 to 1 adds 1.
        cb.switchPage(1)
        assertEquals(1, splash.currentPosition)
        // 1 to 0 gives 0, and 0 to 2 wraps backwards, giving -1. The next switch, to 0, wraps
        // forwards back to 0.
        cb.switchPage(0); cb.switchPage(2)
        assertEquals(-1, splash.currentPosition)
        cb.switchPage(0)
        assertEquals(0, splash.currentPosition)
        // Returning to page 0 asks for a splash ad. After idling, that request is expected to have
        // failed.
        val asked = splash.currentAd!!
        idle()
        assertTrue(asked.isFailed) // the stand-in has no ad
        // a loaded ad is shown 3 steps from the start, then every 5 steps
        splash.currentAd = SplashNestedAds(activity).apply { isLoadSuccess = true }
        // At step 3 the loaded ad is shown, and the next showing needs 5 more steps.
        splash.currentPosition = 3; cb.tryShowAd()
        assertEquals(3 to 5, splash.lastShownPosition to splash.adInterval)
        // Step 7 is only 4 steps after the last showing, so nothing is shown and lastShownPosition
        // stays 3.
        splash.currentPosition = 7; cb.tryShowAd()
        assertEquals(3, splash.lastShownPosition)
        // A new loaded ad is set before step 8, which is 5 past 3, so the showing there does not
        // depend on reusing the ad already shown.
        splash.currentAd = SplashNestedAds(activity).apply { isLoadSuccess = true }
        splash.currentPosition = 8; cb.tryShowAd()
        assertEquals(8, splash.lastShownPosition)
    }

    @Test
    fun privacyOnceADayThenAgreeRequestsPermissionsAndRefreshesTheSwitch() {
        // The default record is not agreed and never obtained, so the dialog is shown and the
        // obtain time is stored.
        privacy(Privacy())
        val activity = start()
        waitFor { activity.supportFragmentManager.findFragmentByTag("PrivacyFragment") != null }
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("PrivacyFragment"))
        assertTrue(runBlocking { app.privacyDataStore.data.first() }.lastObtainTime > 0)
        // A second start on the same day opens no dialog.
        assertNull(start().supportFragmentManager.findFragmentByTag("PrivacyFragment"))
        // Emitting agreement must lead to the permission request and then to a fetch of the splash
        // switch from the content server, seen as a non-zero obtainTime.
        runBlocking { activity.permissionViewModel.privacyAgreed.emit(true) }
        idle(10)
        assertEquals(listOf(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        waitFor { activity.splashHelper.switchState.obtainTime != 0L }
        val fetched = activity.splashHelper.switchState
        assertEquals(true, fetched.enable)
        activity.splashHelper.checkSwitch() // within a day: no new request
        idle()
        assertEquals(fetched.obtainTime, activity.splashHelper.switchState.obtainTime)
    }

    @Test
    fun withConsentANetworkComingUpRefreshesThePage() {
        privacy(Privacy(true))
        val activity = start()
        // Drains services started during setup, so only starts caused by the network callback are
        // checked.
        generateSequence { shadowOf(app).nextStartedService }.toList()
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        assertTrue(activity.networkListener.callback in cm.networkCallbacks)
        // Calling onAvailable directly simulates a network coming up. With consent, a data.request
        // start must follow.
        activity.networkListener.callback.onAvailable(app.getSystemService(ConnectivityManager::class.java)!!.activeNetwork!!)
        idle()
        val services = generateSequence { shadowOf(app).nextStartedService }.map { it.action }.toList()
        assertTrue("com.tallalix.lockscreen.levect.data.request" in services)
    }

    @Test
    fun screenOffAndUserPresentEndTheActivityAndDestroyReportsTheSpan() {
        privacy(Privacy(false, System.currentTimeMillis()))
        val first = start(0)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        assertTrue(first.isFinishing)
        val second = start(0)
        // Enables the slot and takes two steps before user present finishes the second activity.
        second.splashHelper.switchState = Switch(true)
        second.callbacks.switchPage(1); second.callbacks.switchPage(2)
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        idle()
        assertTrue(second.isFinishing)
        generateSequence { shadowOf(app).nextStartedService }.toList()
        // Destroying the latest controller sends a service start with event_id and data extras.
        // The expected data value of 2 matches the two steps taken.
        controller.destroy()
        idle()
        val event = generateSequence { shadowOf(app).nextStartedService }.first { it.hasExtra("event_id") }
        assertEquals("12" to "2", event.getStringExtra("event_id") to event.getStringExtra("data"))
    }
}
