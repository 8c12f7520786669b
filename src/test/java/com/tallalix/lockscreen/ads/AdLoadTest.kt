/*
 * Robolectric tests that the splash, feed and interstitial ad loaders each reach their failure
 * branch. The outcome is read from callbacks, flags and log messages. One more test checks that
 * the ad SDK was initialised only once in the process.
 */
package com.tallalix.lockscreen.ads

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.tallalix.lockscreen.ads.gmnative.GMAdFeedHelper
import com.tallalix.lockscreen.ads.interstitial.InterstitialAd
import com.tallalix.lockscreen.ads.splash.SplashCallBack
import com.tallalix.lockscreen.ads.splash.SplashNestedAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdLoadTest {
    /**
     * A fresh activity per test, taken through create, start and resume by setup().
     */
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    /**
     * True if any message logged under the tag begins with the given text.
     */
    private fun logged(tag: String, start: String) = ShadowLog.getLogsForTag(tag).any { it.msg.startsWith(start) }

    @Test
    fun appStartInitialisesTheAdSdkOnce() {
        // Every test starts an App in this process; AdsConfig lets only the first one initialise the SDK.
        assertEquals(1, GMMediationAdSdk.initializeCount)
    }

    @Test
    fun splashLoadEndsInItsFailureBranch() {
        var failed = false
        val ads = SplashNestedAds(activity)
        ads.initListener(null, object : SplashCallBack {
            override fun onAdShow() {}
            override fun onClick() {}
            override fun onAdShowFail() { failed = true }
        })
        ads.initAdLoader()
        ads.load()
        // isWaitingShow is set as soon as load is called.
        assertTrue(ads.isWaitingShow)
        // The failure is delivered on the main looper, so it is idled before checking the callback
        // and flags.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(failed && ads.isFailed)
        assertFalse(ads.isWaitingShow)
    }

    @Test
    fun feedLoadEndsInItsFailureBranch() {
        // The container starts hidden and must stay hidden when no ad loads.
        val container = FrameLayout(activity).apply { visibility = View.GONE }
        GMAdFeedHelper(activity, "test", object : AdCallBack { override fun onClick() {} })
            .createFeedAds(AdUtil.nativeModeId, 1, container, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(logged("GMAdFeedManager", "load fail adn info"))
        assertEquals(View.GONE, container.visibility)
    }

    @Test
    fun interstitialLoadEndsInItsFailureBranch() {
        object : InterstitialAd(activity, activity) {
            override val chipId = "user-1"
        }.loadInteractionAd()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(logged("InterstitialAd", "load interaction ad error : 20005"))
    }
}
