/*
 * Loads one splash ad through an AdSplashManager and shows it in the given FrameLayout. Call
 * initListener before initAdLoader, because the manager is built with whatever mSplashAdListener
 * holds at that moment, and then call load. When the load succeeds, the frame is shown and the ad
 * is drawn into it, unless the SplashCallBack reports that it handles display itself. The pair
 * waitingShow and startWaitTime gives isWaitingShow a five-second window after load. destroy hides
 * the frame and drops the manager, so a later load does nothing until initAdLoader runs again.
 */
package com.tallalix.lockscreen.ads.splash

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback
import kotlin.math.abs

class SplashAds(
    private val activity: Activity,
    private val showFrameLayout: FrameLayout,
) {
    private var mSplashAdListener: GMSplashAdListener? = null

    private var mAdSplashManager: AdSplashManager? = null

    /**
     * Set by load and cleared by onAdShow, load failure or destroy; isWaitingShow reads it.
     */
    private var waitingShow: Boolean = false

    private var startWaitTime: Long = 0

    private var callBack: SplashCallBack? = null

    var isLoadSuccess: Boolean = false

    fun destroy() {
        waitingShow = false
        showFrameLayout.visibility = View.GONE
        mAdSplashManager?.destroy()
        mAdSplashManager = null
    }

    /**
     * Does nothing while mAdSplashManager is null, which is the case before initAdLoader and after
     * destroy.
     */
    fun load() {
        mAdSplashManager?.let {
            it.loadSplashAd("102289260")
            waitingShow = true
            startWaitTime = System.currentTimeMillis()
        }
    }

    fun initListener(intent: Intent?, callBack: SplashCallBack? = null) {
        println("ccc initListener")
        // Also kept in the field because the load callback built in initAdLoader reads callBack
        // from there.
        this.callBack = callBack
        this.mSplashAdListener = object : GMSplashAdListener {
            override fun onAdClicked() {
                Log.d("SplashAds", "ccc onAdClicked")
                println("ccc onAdClicked")
                callBack?.onClick()
            }

            override fun onAdShow() {
                waitingShow = false
                Log.d("SplashAds", "ccc onAdShow")
                callBack?.onAdShow()
            }

            // Requests a fresh load with the same id; if that load succeeds, onSplashAdLoadSuccess
            // shows it again.
            override fun onAdShowFail(adError: AdError) {
                Log.d("SplashAds", "ccc onAdShowFail")
                println("ccc onAdShowFail")
                if (mAdSplashManager != null) {
                    mAdSplashManager?.loadSplashAd("102289260")
                }
            }

            // Skip only hides the frame; onCloseAd reaches the callback only through onAdDismiss.
            override fun onAdSkip() {
                Log.d("onAdSkip", "ccc onAdSkip")
                println("ccc onAdSkip")
                showFrameLayout.visibility = View.GONE
            }

            override fun onAdDismiss() {
                Log.d("onAdSkip", "ccc onAdDismiss")
                println("ccc onAdDismiss")
                showFrameLayout.visibility = View.GONE
                callBack?.onCloseAd()
            }
        }
    }

    /**
     * The listener is passed by value here, so it is null if initListener has not been called
     * first.
     */
    fun initAdLoader() {
        println("ccc initAdLoader")
        mAdSplashManager = AdSplashManager(activity, false, object : GMSplashAdLoadCallback {
            override fun onSplashAdLoadFail(adError: AdError) {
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
                // A null callback and a false return both give false here, so only an explicit
                // true keeps this class from showing the ad.
                if (callBack?.handedWhenOnSplashAdLoadSuccess() != true) {
                    showFrameLayout.visibility = View.VISIBLE
                    mAdSplashManager?.splashAd?.showAd(showFrameLayout)
                }
            }

            override fun onAdLoadTimeout() {
                println("ccc onAdLoadTimeout")
            }
        }, mSplashAdListener)
    }

    /**
     * With startWaitTime 1000, a read at 5999 gives a gap of 4999 and returns true, while a read
     * at 6000 returns false.
     */
    val isWaitingShow: Boolean
        get() = waitingShow && abs(System.currentTimeMillis() - startWaitTime) < 5000

}
