/*
 * Loads a splash ad but leaves showing it to the caller, who passes the container, ad frame and
 * close view to showAd. Load failure, load timeout and show failure all go through the private
 * onAdShowFail, which sets isFailed, hides the container, tells the callback and asks the weakly
 * held Ad host to remove it. Closing is two-staged: the first dismiss only reveals closeView, and
 * a later dismiss, an ad click or whenClickCloseAd reports onCloseAd and destroys. The companion
 * count goes up for every instance built and down when destroy releases a live manager. Call
 * initListener before initAdLoader, because the listener is captured when the manager is built.
 */
package com.tallalix.lockscreen.ads.splash

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback
import java.lang.ref.WeakReference
import kotlin.math.abs

class SplashNestedAds(private val activity: Activity) {
    /**
     * Set only by showAd; until then clearContainer and the listener's background changes act on
     * null and do nothing.
     */
    private var container: RelativeLayout? = null
    private var closeView: View? = null
    private var mSplashAdListener: GMSplashAdListener? = null
    private var mAdSplashManager: AdSplashManager? = null
    private var waitingShow: Boolean = false
    private var startWaitTime: Long = 0
    private var callBack: SplashCallBack? = null
    /**
     * Set by the failure path and never cleared by this class.
     */
    var isFailed = false
    /**
     * Held weakly so this object does not keep the host alive; if the host has been collected,
     * removeAd is skipped.
     */
    var adHost: WeakReference<Ad>? = null

    var isLoadSuccess: Boolean = false

    companion object {
        /**
         * Shared by all instances. For example, after two constructions and one destroy with a
         * live manager, it reads 1.
         */
        var count: Int = 0
    }

    init {
        count++
    }


    private fun clearContainer() {
        container?.visibility = View.GONE
        container?.setBackgroundResource(android.R.color.transparent)
    }

    /**
     * Shared end point for load failure, load timeout and show failure.
     */
    private fun onAdShowFail(callBack: SplashCallBack?) {
        isFailed = true
        clearContainer()
        callBack?.onAdShowFail()
        adHost?.get()?.removeAd()
    }

    fun destroy() {
        waitingShow = false
        clearContainer()
        // The decrement happens only while a manager exists, so destroy before initAdLoader or a
        // second destroy leaves count unchanged.
        if (mAdSplashManager != null) {
            count--
            mAdSplashManager?.destroy()
        }
        mAdSplashManager = null
        adHost?.get()?.removeAd()
    }

    fun load() {
        mAdSplashManager?.let {
            it.loadSplashAd("102289260")
            waitingShow = true
            startWaitTime = System.currentTimeMillis()
        }
    }

    fun initListener(intent: Intent?, callBack: SplashCallBack? = null) {
        println("ccc initListener")
        this.callBack = callBack
        this.mSplashAdListener = object : GMSplashAdListener {
            override fun onAdClicked() {
                Log.d("SplashAds", "ccc onAdClicked")
                println("ccc onAdClicked")
                callBack?.onClick()
                // A click ends the ad: onClick runs, then onCloseAd, then destroy.
                whenClickCloseAd()
            }

            override fun onAdShow() {
                waitingShow = false
                Log.d("SplashAds", "ccc onAdShow")
                // showAd leaves the container transparent, and the background turns black only
                // once the ad is actually shown.
                container?.setBackgroundResource(android.R.color.black)
                callBack?.onAdShow()
            }

            override fun onAdShowFail(adError: AdError) {
                Log.d("SplashAds", "ccc onAdShowFail")
                println("ccc onAdShowFail")
                if (mAdSplashManager != null) {
                    mAdSplashManager?.loadSplashAd("102289260")
                }
                // Runs even after a retry load has been requested, so the container is hidden and
                // the host is told to remove this ad regardless.
                this@SplashNestedAds.onAdShowFail(callBack)
            }

            override fun onAdSkip() {
                Log.d("onAdSkip", "ccc onAdSkip")
                println("SplashAds ccc onAdSkip")
                container?.visibility = View.GONE
                // Skip reports a close but does not destroy, so the manager and count stay as they
                // are.
                callBack?.onCloseAd()
            }

            // Lives on this listener object and records that one dismiss has already revealed the
            // close view.
            var isCountCompleted = false
            override fun onAdDismiss() {
                Log.e("SplashAds", "ccc onAdDismiss")
                println("SplashAds ccc onAdDismiss")
                // The first dismiss only reveals the close button, except for GDT ads, which close at once
                var countCompleted = isCountCompleted
                if (!countCompleted) {
                    // If splashAd or adnName is null, countCompleted stays false and the close
                    // view is shown instead of closing.
                    mAdSplashManager?.splashAd?.let { splashAd ->
                        countCompleted =
                            splashAd.showEcpm?.adnName?.uppercase()
                                ?.contains("GDT", false) == true
                        Log.e(
                            "SplashAds",
                            "showEcpm:getAdNetworkPlatformId: ${splashAd.showEcpm?.adnName}"
                        )
                    }
                }

                // On the second dismiss isCountCompleted is already true, so the network check is
                // skipped and the ad closes.
                if (!countCompleted) {
                    isCountCompleted = true
                    closeView?.visibility = View.VISIBLE
                } else {
                    whenClickCloseAd()
                }
            }
        }
    }

    fun initAdLoader() {
        println("ccc initAdLoader")
        mAdSplashManager = AdSplashManager(activity, false, object : GMSplashAdLoadCallback {
            override fun onSplashAdLoadFail(adError: AdError) {
                // Failure handling runs before waitingShow is cleared, so the callback sees the
                // failure while isWaitingShow can still be true.
                onAdShowFail(callBack)
                waitingShow = false
                println("ccc onSplashAdLoadFail:${adError.message}")
                Log.d("SplashAds", "ccc:${adError.message}")
                Log.e(
                    "SplashAds",
                    "ccc load splash ad error : ${adError.code}, ${adError.message}"
                )
                if (mAdSplashManager?.splashAd != null) {
                    Log.d(
                        "SplashAds",
                        "ccc ad load infos: ${mAdSplashManager?.splashAd?.adLoadInfoList}"
                    )
                }
            }

            override fun onSplashAdLoadSuccess() {
                println("ccc onSplashAdLoadSuccess")
                Log.e("SplashAds", "ccc load splash ad success ")
                isLoadSuccess = true
                // Success never shows the ad here; only a log line marks a callback that did not
                // take over, and showAd must still be called.
                if (callBack?.handedWhenOnSplashAdLoadSuccess() != true) {
                    Log.e("SplashAds", "must handed!!!")
                }
            }


            override fun onAdLoadTimeout() {
                println("ccc onAdLoadTimeout")
                onAdShowFail(callBack)
            }
        }, mSplashAdListener)
    }

    /**
     * Keeps the container and close view for later listener callbacks, and hides the close view
     * until the first dismiss; if no splashAd is loaded, the views are made visible but nothing is
     * drawn.
     */
    fun showAd(showFrameLayout: RelativeLayout, adContainer: FrameLayout, closeView: View) {
        Log.e("SplashAds", "showAd")
        this.container = showFrameLayout
        this.closeView = closeView
        closeView.visibility = View.GONE
        showFrameLayout.visibility = View.VISIBLE
        adContainer.visibility = View.VISIBLE
        mAdSplashManager?.splashAd?.showAd(adContainer)
        this@SplashNestedAds.container?.setBackgroundResource(android.R.color.transparent)
    }

    /**
     * Public so a close button can call it; destroy lowers count and removes the ad from its host.
     */
    fun whenClickCloseAd() {
        callBack?.onCloseAd()
        this.destroy()
    }

    /**
     * Same five-second window as in SplashAds: true only between load and show, failure or
     * destroy, and for less than 5000 ms after load.
     */
    val isWaitingShow: Boolean
        get() = waitingShow && abs(System.currentTimeMillis() - startWaitTime) < 5000
}
