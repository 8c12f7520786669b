/*
 * Loads a splash ad through the GroMore SDK for one activity. The caller supplies the load
 * callback and show listener at construction, calls loadSplashAd with a slot id, reads the result
 * back through getSplashAd, and calls destroy to release the ad and drop every held reference.
 */
package com.tallalix.lockscreen.ads.splash;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.bytedance.msdk.adapter.util.UIUtils;
import com.bytedance.msdk.api.v2.GMNetworkRequestInfo;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

public class AdSplashManager {
    private static final String TAG = "AdSplashManager";
    private static final int AD_TIME_OUT = 4000;
    private Activity mActivity;
    private GMSplashAd mSplashAd;
    private GMSplashAdListener mSplashAdListener;
    private GMSplashAdLoadCallback mGMSplashAdLoadCallback;
    /**
     * Passed unchanged to setForceLoadBottom on each load.
     */
    private boolean mForceLoadBottom = false;

    public AdSplashManager(Activity activity, boolean forceLoadBottom, GMSplashAdLoadCallback callback, GMSplashAdListener listener){
        mActivity = activity;
        mForceLoadBottom = forceLoadBottom;
        mGMSplashAdLoadCallback = callback;
        mSplashAdListener = listener;
    }
    public void destroy() {
        if (mSplashAd != null) {
            mSplashAd.destroy();
        }
        // The activity, callback and listener are cleared after destroy, so a load after this
        // point has no activity to use.
        mActivity = null;
        mGMSplashAdLoadCallback = null;
        mSplashAdListener = null;
    }

    /**
     * Display metrics are cached here and filled on first use. heightPixels stays zero until a
     * read succeeds, which makes the next call try again.
     */
    DisplayMetrics dm = new DisplayMetrics();
    public DisplayMetrics getDisplayMetrics() {
        if (dm.heightPixels <= 0){
            try {
                WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                if (display != null){
                    // getRealMetrics gives the full physical size, including system bars. If the
                    // read fails, dm keeps zeros and the caller falls back to the UIUtils sizes.
                    display.getRealMetrics(dm);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return dm;
    }

    /**
     * This is null until loadSplashAd runs.
     */
    public GMSplashAd getSplashAd() {
        return mSplashAd;
    }

    public void loadSplashAd(String slotId) {
        mSplashAd = new GMSplashAd(mActivity, slotId);
        mSplashAd.setAdSplashListener(mSplashAdListener);
        // Each side takes the larger of the UIUtils size and the real metrics. For example, widths
        // 1080 and 1080 give 1080, and heights 2160 and 2340 give 2340, so the image covers the
        // bar area as well.
        GMAdSlotSplash gmAdSlotSplash = new GMAdSlotSplash.Builder()
                .setImageAdSize(Math.max(UIUtils.getScreenWidth(mActivity), getDisplayMetrics().widthPixels), Math.max(UIUtils.getScreenHeight(mActivity), getDisplayMetrics().heightPixels))
                .setTimeOut(AD_TIME_OUT)
                .setSplashButtonType(1)
                .setDownloadType(1)
                .setForceLoadBottom(mForceLoadBottom)
                .setBidNotify(true)
                .setSplashShakeButton(true)
                .build();

        // The network request info comes from SplashUtils and is passed straight to loadAd along
        // with the slot and callback.
        GMNetworkRequestInfo networkRequestInfo = SplashUtils.getGMNetworkRequestInfo();
        mSplashAd.loadAd(gmAdSlotSplash, networkRequestInfo, mGMSplashAdLoadCallback);
    }
}
