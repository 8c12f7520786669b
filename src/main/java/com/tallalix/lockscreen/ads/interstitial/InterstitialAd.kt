/*
 * Loads a full-screen interstitial ad for one activity and shows it once the given lifecycle owner
 * is resumed. Subclasses supply chipId, which becomes the slot's user id, and can override
 * onClosed to react when the ad is dismissed. loadInteractionAd creates the ad object and requests
 * it with the load callback. On success the callback waits for the resumed state, attaches the
 * event listener and shows the ad, and the listener's close event calls onClosed.
 */
package com.tallalix.lockscreen.ads.interstitial

import android.app.Activity
import android.util.Log

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.reward.RewardItem
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull

import com.tallalix.lockscreen.ads.AdUtil

abstract class InterstitialAd(
    private val mActivity: Activity,
    private val lifecycleOwner: LifecycleOwner
) {
    private val TAG = "InterstitialAd"
    /**
     * Assigned by loadInteractionAd before loadAd is called, because the load callback reads it;
     * reading it earlier throws.
     */
    lateinit var mInterstitialAd: GMInterstitialFullAd

    /**
     * Only the close event does anything beyond logging.
     */
    private var interstitialListener: GMInterstitialFullAdListener = object :
        GMInterstitialFullAdListener {

        override fun onInterstitialFullClick() {
            Log.d(TAG, "onInterstitialFullClick")
        }

        override fun onInterstitialFullShow() {
            Log.d(TAG, "onInterstitialShow")
        }

        override fun onInterstitialFullShowFail(adError: AdError) {
            Log.d(TAG, "onInterstitialFullShowFail$adError")
        }

        override fun onAdLeftApplication() {
            Log.d(TAG, "onAdLeftApplication")
        }

        override fun onAdOpened() {
            Log.d(TAG, "onAdOpened")
        }

        override fun onInterstitialFullClosed() {
            Log.d(TAG, "onInterstitialFullClosed")
            onClosed()
        }

        override fun onVideoComplete() {
            Log.d(TAG, "onVideoComplete")
        }

        override fun onVideoError() {
            Log.d(TAG, "onVideoError")
        }

        override fun onSkippedVideo() {
            Log.d(TAG, "onSkippedVideo")
        }

        override fun onRewardVerify(rewardItem: RewardItem) {
            Log.d(TAG, "onRewardVerify")
        }
    }

    private val mGMInterstitialAdLoadCallback: GMInterstitialFullAdLoadCallback =
        object : GMInterstitialFullAdLoadCallback {

            override fun onInterstitialFullAdLoad() {
                Log.e(TAG, "load interaction ad success ! " + mInterstitialAd.isReady)
                // launchWhenResumed suspends until the owner is at least resumed and is cancelled
                // if the owner is destroyed first. An ad loaded while the screen is in the
                // background therefore waits, and one whose screen is gone is never shown.
                lifecycleOwner.lifecycleScope.launchWhenResumed {
                    // Readiness is checked again because time may pass between the load and the
                    // resumed state.
                    if (mInterstitialAd.isReady) {
                        // The listener is attached just before showing so that the close event
                        // reaches onClosed.
                        mInterstitialAd.setAdInterstitialFullListener(interstitialListener)
                        mInterstitialAd.showAd(mActivity)
                    }
                }
            }

            // A failed load is only logged; no retry is made and onClosed is not called.
            override fun onInterstitialFullLoadFail(adError: AdError) {
                Log.e(
                    TAG, "load interaction ad error : " + adError.code.toString() + ", " + adError.message
                )
            }

            override fun onInterstitialFullCached() {}
        }

    abstract val chipId: String


    /**
     * Each call builds a new ad object and replaces the previous one in mInterstitialAd.
     */
    fun loadInteractionAd(
        adUnitId: String = AdUtil.interstitialId,
        scenarioId: String = ""
    ) {
        mInterstitialAd = GMInterstitialFullAd(mActivity, adUnitId)
        val biddingAdSlotBaidu = GMAdOptionUtil.getGMAdSlotBaiduOption().build()
        // chipId is read here, so a subclass must have it ready whenever this runs.
        val gmAdSlotInterstitialFull = GMAdSlotInterstitialFull.Builder()
            .setGMAdSlotBaiduOption(biddingAdSlotBaidu)
            .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
            .setImageAdSize(600, 600)  // 设置插屏广告大小
            .setVolume(0.5f) // 0~1之间   0对应声音的静音
            .setUserID(chipId) // 用户id,必传参数
            .setOrientation(2) // 设置期望视频播放的方向，为TTAdConstant.HORIZONTAL或TTAdConstant.VERTICAL
            .setBidNotify(true)
            .setScenarioId(scenarioId) // 设置场景Id
            .build()
        mInterstitialAd.loadAd(gmAdSlotInterstitialFull, mGMInterstitialAdLoadCallback)
    }

    /**
     * Does nothing by default; the listener calls it after the ad is closed.
     */
    open fun onClosed() {
    }
}
