/*
 * Signals a refresh start by sending true on the helper's channel.
 */
package app.panel

import com.zm.lockscreen.ui.MagazineUpdateHelper

internal suspend fun startMagazineRefresh(helper: MagazineUpdateHelper){
    helper.channel.send(true)
}
