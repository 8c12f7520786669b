// Stand-in for the GroMore ad SDK (not served): answers "no ad".
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;
import java.util.Collections;
import java.util.List;

public class GMUnifiedNativeAd {
    private GMNativeAdLoadCallback loadCallback;

    public GMUnifiedNativeAd(Context context, String adUnitId) {
    }

    /** Always fails: the callback gets onAdLoadedFail later on the main thread. */
    public void loadAd(GMAdSlotNative slot, GMNativeAdLoadCallback callback) {
        loadCallback = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GMNativeAdLoadCallback cb = loadCallback;
                if (cb != null) {
                    cb.onAdLoadedFail(new AdError(20005, "no ad (stand-in)"));
                }
            }
        });
    }

    public List<Object> getAdLoadInfoList() {
        return Collections.emptyList();
    }

    /** Drops a pending load callback. */
    public void destroy() {
        loadCallback = null;
    }
}
