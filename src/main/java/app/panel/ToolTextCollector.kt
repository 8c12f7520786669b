package app.panel

import com.zm.lockscreen.ui.MainPageHelper
import databinding.MainPageBinding
import kotlinx.coroutines.flow.collectLatest

/**
 * Collects the status flow and updates the tool content text view,
 * unless [MainPageHelper.IS_T_OR_LATER] is set.
 */
class ToolTextCollector(
    private val panel: PanelHelper,
    private val binding: MainPageBinding,
) {
    suspend fun start() {
        // When the flag is set, start returns at once and the text is never updated.
        if (!MainPageHelper.IS_T_OR_LATER) {
            // Suspends until the flow completes or the coroutine is cancelled.
            panel.statusFlow.collectLatest {
                binding.toolContent.toolText.text = it
            }
        }
    }
}
