/*
 * Writes the given ID list to the data store as a ToolOrder, replacing whatever order was stored.
 */
package app.lockscreen.tool

import com.tallalix.lockscreen.ui.tool.ToolOrder
import com.tallalix.lockscreen.ui.tool.ToolPanel

class ToolOrderSaver(private val helper: ToolPanel, private val order: List<String>) {
    suspend fun save() {
        helper.dataStore.updateData { ToolOrder(order) }
    }
}
