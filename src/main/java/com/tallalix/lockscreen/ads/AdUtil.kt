/*
 * Holds the fixed ad identifiers that the ad setup and the interstitial loader read.
 */
package com.tallalix.lockscreen.ads

class AdUtil {
    companion object {
        const val APP_ID = "YOUR_APP_ID"

        val bannerId: String = "YOUR_BANNER_AD_ID"

        const val SplashId = "YOUR_SPLASH_AD_ID"

        const val interstitialId = "YOUR_INTERSTITIAL_AD_ID"

        const val nativeModeId = "YOUR_NATIVE_AD_ID"
    }
}
