// Stand-in for the GroMore ad SDK (not served): answers "no ad".
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.GMNetworkRequestInfo;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import java.util.Collections;
import java.util.List;

public class GMSplashAd {
    private GMSplashAdLoadCallback loadCallback;

    public GMSplashAd(Activity activity, String adUnitId) {
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
    }

    /** Always fails: the callback gets onSplashAdLoadFail later on the main thread. */
    public void loadAd(GMAdSlotSplash slot, GMNetworkRequestInfo info, GMSplashAdLoadCallback callback) {
        loadCallback = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GMSplashAdLoadCallback cb = loadCallback;
                if (cb != null) {
                    cb.onSplashAdLoadFail(new AdError(20005, "no ad (stand-in)"));
                }
            }
        });
    }

    /**
     * Shows nothing in this stub; the real SDK draws the loaded splash into the container.
     */
    public void showAd(ViewGroup container) {
    }

    /** Drops a pending load callback. */
    public void destroy() {
        loadCallback = null;
    }

    public List<Object> getAdLoadInfoList() {
        return Collections.emptyList();
    }

    public GMAdEcpmInfo getShowEcpm() {
        return null;
    }
}
