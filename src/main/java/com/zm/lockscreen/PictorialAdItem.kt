/*
 * Ad list item that wraps a PictorialAd; two items are equal only when both the wrapped ad and the
 * type match.
 */
package com.zm.lockscreen

import com.zm.lockscreen.model.response.pictorials.ads.PictorialAd

class PictorialAdItem(val pictorialAd: PictorialAd, type: Int) : AdItem(type) {

    override fun equals(other: Any?): Boolean {
        if (other !is PictorialAdItem) return false

        return this.pictorialAd == other.pictorialAd && this.type == other.type
    }
}
