/*
 * Replaces any stored closed-ad record with a fresh default ClosedAd, ignoring the input.
 */
package com.zm.lockscreen.ui

import com.zm.lockscreen.model.response.pictorials.ads.ClosedAd

class ClosedAdResetCoroutine : suspend (ClosedAd) -> ClosedAd {

    override suspend fun invoke(ad: ClosedAd): ClosedAd {
        return ClosedAd()
    }
}
