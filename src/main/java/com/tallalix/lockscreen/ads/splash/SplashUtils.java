/*
 * Supplies the network request info used by AdSplashManager when it loads a splash ad.
 */
package com.tallalix.lockscreen.ads.splash;

import com.bytedance.msdk.api.v2.GMNetworkRequestInfo;

public class SplashUtils {
    public static GMNetworkRequestInfo getGMNetworkRequestInfo(){
        // This always returns null, so loadSplashAd passes null to loadAd.
        return null;
    }
}
