/*
 * Shows each pictorial item's title and synopsis for one second, copies the title into statusFlow,
 * and repeats rounds while the scope stays active.
 */
package app.panel

import com.zm.lockscreen.model.response.pictorials.Pictorial
import databinding.MainPageBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun itemChange(scope: CoroutineScope, pictorial: Pictorial, binding: MainPageBinding, panelHelper: PanelHelper) {
    if (!scope.isActive) return
    var round = 0
    // Cycle through the items until the scope ends; a single item is shown only once
    while (true) {
        round++
        for (item in pictorial.pictorials) {
            binding.run {
                tvTitle.text = item.title
                panelHelper.statusFlow.value = item.title
                tvSynopsis.text = item.synopsis
                // Each item stays one second, so three items make a three-second round;
                // cancellation ends the loop here.
                delay(1000)
            }
        }
        if (pictorial.pictorials.size < 2 || !scope.isActive) return
    }
}
