/*
 * Publishes an ad item, or null, as the helper's current background value.
 */
package app.panel

import com.zm.lockscreen.AdItem
import com.zm.lockscreen.ui.MainPageHelper

internal fun MainPageHelper.emit(data: AdItem?) {
    backgroundFlow.value = data
}
