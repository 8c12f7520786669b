/*
 * Maps each load-state change to the host's screen callbacks: active calls onScreenOn, otherwise
 * onScreenOff.
 */
package app.panel

import androidx.lifecycle.Observer
import com.zm.lockscreen.ui.MainPageHelper

class VisibilityObserver(
    private val host: MainPageHelper
) : Observer<MainPageHelper.LoadState> {
    override fun onChanged(info: MainPageHelper.LoadState) {
        with(host.host) {
            if (info.active) {
                onScreenOn()
            } else {
                onScreenOff()
            }
        }
    }
}
