package com.tallalix.lockscreen.ads.gmnative;

import android.app.Activity;
import android.util.Log;

import com.bytedance.msdk.api.UIUtils;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

/**
 * Loads native feed ads for GMAdFeedHelper; the SDK answers through the callback given here.
 */
public class GMAdFeedManager {
  private static final String TAG = "GMAdFeedManager";
  private Activity mActivity;
  private GMNativeAdLoadCallback mCallback;
  private GMUnifiedNativeAd mGMUnifiedNativeAd;

  public GMAdFeedManager(Activity activity, GMNativeAdLoadCallback callback) {
    mActivity = activity;
    mCallback = callback;
  }

  /**
   * styleType is the SDK's ad style (2: native); with isOnlyWifi, videos play by themselves only on Wi-Fi.
   */
  public void loadAdWithCallback(String adUnitId, int adCount, int styleType, boolean isOnlyWifi) {
    mGMUnifiedNativeAd = new GMUnifiedNativeAd(mActivity, adUnitId);
    GMAdSlotNative adSlotNative = new GMAdSlotNative.Builder()
        .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().setAutoPlayPolicy(isOnlyWifi
            ? GMAdConstant.GDTAutoPlayPolicy.WIFI : GMAdConstant.GDTAutoPlayPolicy.ALWAYS).build())
        .setAdStyleType(styleType)
        .setImageAdSize(UIUtils.getScreenWidth(mActivity), 0)
        .setAdCount(adCount)
        .build();
    mGMUnifiedNativeAd.loadAd(adSlotNative, mCallback);
  }

  public void printLoadAdInfo() {
    if (mGMUnifiedNativeAd != null) {
      Log.d(TAG, "load ad info: " + mGMUnifiedNativeAd.getAdLoadInfoList());
    }
  }

  public void printLoadFailAdnInfo() {
    if (mGMUnifiedNativeAd != null) {
      Log.d(TAG, "load fail adn info: " + mGMUnifiedNativeAd.getAdLoadInfoList());
    }
  }

  public void printShowAdInfo(GMNativeAd ad) {
    Log.d(TAG, "show ad: express=" + ad.isExpressAd() + " imageMode=" + ad.getAdImageMode() + " title=" + ad.getTitle());
  }

  /** Drops the loader and a pending answer. */
  public void destroy() {
    if (mGMUnifiedNativeAd != null) {
      mGMUnifiedNativeAd.destroy();
      mGMUnifiedNativeAd = null;
    }
    mActivity = null;
    mCallback = null;
  }
}
