// Stand-in for the GroMore ad SDK (not served): answers "no ad".
package com.bytedance.msdk.api.v2;

import android.content.Context;

public final class GMMediationAdSdk {
    private static GMAdConfig config;
    /** How often initialize was called in this process (read by tests). */
    public static int initializeCount;

    private GMMediationAdSdk() {
    }

    /**
     * Only records the config and counts the call; the real SDK sets up its ad loading here.
     */
    public static void initialize(Context context, GMAdConfig adConfig) {
        config = adConfig;
        initializeCount++;
    }
}
