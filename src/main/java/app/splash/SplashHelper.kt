/*
 * Coordinates splash ads for the main pager: it keeps a Switch read from a data store, refreshes
 * it over the network only when its obtainTime is more than 24 hours from the call time, and
 * creates SplashNestedAds instances, passing itself to initListener. loadAd moves the previous ad
 * into oldAds before creating the next. Each callback except handedWhenOnSplashAdLoadSuccess
 * returns early once finished is set; otherwise it forwards to the activity callback or to
 * mainPageHelper.onScreenOff. isAdShownForCurrentPage inspects the current page's view tree rather
 * than this object's fields.
 */
package app.splash

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.msdk.base.a_2
import com.tallalix.lockscreen.ads.splash.SplashCallBack
import com.tallalix.lockscreen.ads.splash.SplashNestedAds
import com.tallalix.lockscreen.levect.R
import com.zm.lockscreen.BooleanConstants
import com.zm.lockscreen.ad.Switch
import com.zm.lockscreen.ui.MainPageHelper
import com.zm.lockscreen.ui.permission.market.MainActivity2
import app.lockscreen.data.LockScreenApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlin.math.abs

class SplashHelper(
    activity: MainActivity2,
    splashCallBack: MainActivity2,
    val mainPageHelper: MainPageHelper
) : SplashCallBack {

    val activity: AppCompatActivity = activity
    val callBack: SplashCallBack = splashCallBack

    var launchJob: Job? = null
    var lastShownPosition = 0
    var currentPosition = 0
    var minPosition = 0
    var maxPosition = 0
    var currentAd: SplashNestedAds? = null // 当前有效广告
    var finished = false // 当前退出条件
    var clicked = false // 当前是否已点击
    var lastIndex = -1
    /**
     * Stays -1 until onAdShowFail copies currentPosition into it.
     */
    var failedPosition = -1 // 失败位置
    var adInterval = 3
    var switchState = Switch(false) // 状态
    /**
     * Resolved on first use of value, by which time activity is already assigned.
     */
    private val dataStore = lazy(DataStoreLazy(this))
    val oldAds = ArrayList<SplashNestedAds>() // 旧广告集合

    init {
        activity.lifecycleScope.launchWhenCreated {
            // Until this read completes, checkSwitch sees the default Switch(false) and its
            // obtainTime.
            switchState = dataStore.value.data.first()
        }
    }

    // 是否显示广告
    fun isAdShownForCurrentPage(): Boolean {
        if (!BooleanConstants.splashAdEnabled) return false
        val vpMain = mainPageHelper.binding!!.vpMain
        val firstChild = vpMain.getChildAt(0) ?: return false
        val recyclerView = firstChild as RecyclerView
        val layoutManager =
            recyclerView.layoutManager ?: return false
        return layoutManager
            .findViewByPosition(vpMain.currentItem)
            ?.findViewById<RelativeLayout>(R.id.splash_container).let {
                // A missing page, container or tag all yield false here.
                val tag = it?.getTag(R.id.splash_container)?: return@let false
                val shown = (tag is SplashNestedAds && it.visibility == View.VISIBLE
                        && it.findViewById<ViewGroup>(R.id.ad_container)!!.childCount > 0)
                val count = it.findViewById<ViewGroup>(R.id.ad_container)!!.childCount
                val record = "isAdForCurrentPosition:${tag} ${it.visibility == View.VISIBLE} $count"
                a_2.E(record)
                shown
            }
    }

    // 调用接口，网络 + 磁盘
    fun checkSwitch() {
        if (!BooleanConstants.splashAdEnabled) return
        a_2.F("checkSwitch")
        // An unfinished earlier check is not restarted or duplicated.
        if (launchJob?.isActive == true) {
            return
        }
        // Captured before launch, so both the expiry check and the new obtainTime use the call
        // time, not the time the coroutine resumes.
        val currentTimeMillis = System.currentTimeMillis()
        launchJob = activity.lifecycleScope.launchWhenStarted {
            val obtainTime = switchState.obtainTime
            val expired = abs(currentTimeMillis - obtainTime) > 86_400_000L // 24 小时
            if (!expired) return@launchWhenStarted
            a_2.E("checkSwitch request:$switchState")
            val api = LockScreenApi.Creator().create(activity.applicationContext)
            // 请求失败时沿用当前状态
            val newState = runCatching {
                Switch(api.fetchConfig().data.startupAd, currentTimeMillis)
            }.getOrElse { switchState }
            a_2.E("checkSwitch ans:$newState")
            switchState = newState
            // 存一份本地
            dataStore.value.updateData { newState }
        }
    }

    /**
     * 创建并加载新的 SplashNestedAds，之前的广告移入 oldAds
     */
    fun loadAd() {
        // A pending ad is kept as currentAd and nothing new is loaded.
        if (currentAd?.isWaitingShow==true) {
            a_2.F("splashads is waiting show")
            return
        }
        currentAd?.let {
            // 旧广告集合
            oldAds.add(it)
        }
        currentAd = SplashNestedAds(activity).apply {
            initListener(null, this@SplashHelper)
            initAdLoader()
            load()
        }
    }

    override fun handedWhenOnSplashAdLoadSuccess() = true

    override fun onAdShow() {
        if (finished) return
        callBack.onAdShow()
    }

    override fun onAdShowFail() {
        if (finished) return
        // Records the page where showing failed before the screen-off handling runs.
        failedPosition = currentPosition
        mainPageHelper.onScreenOff()
    }

    override fun onClick() {
        if (finished) return
        clicked = true
        callBack.onClick()
    }

    override fun onCloseAd() {
        if (finished) return
        mainPageHelper.onScreenOff()
        callBack.onCloseAd()
    }
}
