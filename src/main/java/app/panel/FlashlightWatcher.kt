package app.panel

import com.bytedance.msdk.base.a_2
import kotlinx.coroutines.flow.collectLatest

/**
 * Watches the flashlight state flow and reflects it on the flashlight tool's toggle display.
 * Finds the flashlight tool item in the adapter's current list and updates its animated state.
 */
class FlashlightWatcher(private val panel: PanelHelper) {
    suspend fun watch() {
        panel.flashLightFlow.collectLatest { it ->
            val item = panel.toolAdapter.currentList.firstOrNull { item ->
                item.key == "key:FLASHLIGHT_TOGGLE"
            }

            // With no flashlight tool in the list, the state is dropped; the next loaded list
            // reads flashLightOn instead.
            if(item!=null) {
                a_2.E("switchFlashLightState $it")
                item.animated = it
                // The item is changed in place, so the row is refreshed explicitly.
                panel.toolAdapter.notifyItemChanged(panel.toolAdapter.currentList.indexOf(item))
            }
        }

    }

}
