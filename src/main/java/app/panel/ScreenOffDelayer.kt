package app.panel

import com.bytedance.msdk.base.a_2
import com.zm.lockscreen.ui.MainPageHelper
import app.coroutine.ScreenHelper

/**
 * ScreenHelper.lock runs only after a_2.pause returns.
 */
internal suspend fun MainPageHelper.delayLock() {
    a_2.pause(3 * 1000L)
    ScreenHelper.lock(hostContext)
}
