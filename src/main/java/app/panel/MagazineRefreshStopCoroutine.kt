/*
 * Signals a refresh stop by sending false on the helper's channel.
 */
package app.panel

import com.zm.lockscreen.ui.MagazineUpdateHelper

internal suspend fun stopMagazineRefresh(helper: MagazineUpdateHelper){
    helper.channel.send(false)
}
