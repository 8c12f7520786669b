/*
 * Interleaves ad pages into the pictorial pages for the magazine pager, taking ads strictly in
 * list order and adding none once they run out.
 */
package com.zm.lockscreen

import com.zm.lockscreen.model.response.pictorials.Pictorial
import com.zm.lockscreen.model.response.pictorials.ads.PictorialAd

/**
 * The page list: each pictorial as a page, and after every [rate] pictorials the next ad page while ads remain
 * (template "2", or an ad without placement templates, as layout B; others as layout A). A rate under 1 adds no ads.
 */
fun buildPageList(pictorials: List<Pictorial>, pictorialAds: List<PictorialAd>, rate: Int): ArrayList<AdItem> {
    val pages = ArrayList<AdItem>()
    var nextAd = 0
    pictorials.forEachIndexed { index, pictorial ->
        pages.add(PictorialSplashAd(pictorial))
        // With rate 3 and two ads, seven pictorials give P P P A P P P A P, since the second ad
        // follows index 5 and index 6 has no ad after it.
        if (rate > 0 && (index + 1) % rate == 0 && nextAd < pictorialAds.size) {
            val ad = pictorialAds[nextAd++]
            val type = if (ad.templateId == "2" || ad.templates.isEmpty()) 3 else 2
            pages.add(PictorialAdItem(ad, type))
        }
    }
    return pages
}
