/*
 * Keeps the panel's tools in step with the stored order. Each emitted ToolOrder is mapped to known
 * items, skipping unknown IDs, and then submitted. collectLatest cancels unfinished work when a
 * newer order arrives.
 */
package app.lockscreen.tool

import com.tallalix.lockscreen.ui.tool.ToolItem
import com.tallalix.lockscreen.ui.tool.ToolOrder
import com.tallalix.lockscreen.ui.tool.ToolPanel
import kotlinx.coroutines.flow.collectLatest

class ToolOrderCollector(private val helper: ToolPanel, private val itemsById: Map<String, ToolItem>) {
    suspend fun collect() {
        helper.orderFlow.collectLatest { order: ToolOrder ->
            helper.tools = order.list.mapNotNull { itemsById[it] }
            helper.adapter.submitList(helper.tools)
        }
    }
}
