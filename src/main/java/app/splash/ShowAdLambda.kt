/*
 * Shows a SplashNestedAds inside a page's splash container for a given pictorial and records the
 * ad in SplashHelper's oldAds list. The returned value is either Unit, when a marked pictorial's
 * container already carries an ad tag, or the Boolean from adding to oldAds.
 */
package app.splash

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.bytedance.msdk.base.a_2
import com.tallalix.lockscreen.ads.splash.SplashNestedAds
import com.tallalix.lockscreen.levect.R
import com.zm.lockscreen.PictorialSplashAd
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

class ShowAdLambda(
    private val splashContainer: RelativeLayout,
    private val shouldReload: Ref.BooleanRef,
    private val ads: SplashNestedAds,
    private val helper:SplashHelper
) : (PictorialSplashAd) -> Any {
    override fun invoke(splashAd: PictorialSplashAd): Any {
        // A marked pictorial whose container already holds a SplashNestedAds is left as it is.
        // shouldReload becomes false to report that nothing was shown.
        if (splashAd.marked) { // 已标记，不替换
            if (splashContainer.getTag(R.id.splash_container) is SplashNestedAds) {
                a_2.D("has ad,so dont replace", "MagazineLock")
                shouldReload.element = false
                return Unit
            }
        }

        /**
         * 开始显示广告
         */
        a_2.E("showAd isHasAd: ${splashAd.pictorial.pictorials[0].title}")
        // Marking makes a later call for this pictorial check the container tag before showing
        // again.
        splashAd.marked = true
        ads.adHost = WeakReference(splashAd)
        val adContainer = splashContainer.findViewById<FrameLayout>(R.id.ad_container)
        val adCloseIv = splashContainer.findViewById<View>(R.id.iv_ad_close)
        // Both views are required; a missing ad_container or iv_ad_close throws here.
        ads.showAd(splashContainer, adContainer!!, adCloseIv!!)
        // 旧广告集合
        return helper.oldAds.add(ads)
    }
}
