/*
 * Splash ad item built from a Pictorial with fixed type 1. markAd and removeAd set and clear the
 * marked flag, and equality compares that flag too.
 */
package com.zm.lockscreen

import com.tallalix.lockscreen.ads.splash.Ad
import com.zm.lockscreen.model.response.pictorials.Pictorial

class PictorialSplashAd(val pictorial: Pictorial) : AdItem(1), Ad {
    var marked = false

    override fun equals(other: Any?): Boolean {
        if (other !is PictorialSplashAd) return false

        return this.pictorial == other.pictorial && this.marked == other.marked
    }

    override fun markAd() {
        marked = true
    }

    override fun removeAd() {
        marked = false
    }
}
