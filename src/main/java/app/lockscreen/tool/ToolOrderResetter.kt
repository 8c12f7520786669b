/*
 * Replaces the stored tool order with ToolOrder's default value through the data store.
 */
package app.lockscreen.tool

import com.tallalix.lockscreen.ui.tool.ToolOrder
import com.tallalix.lockscreen.ui.tool.ToolPanel

class ToolOrderResetter(private val helper: ToolPanel) {
    suspend fun reset() {
        helper.dataStore.updateData { ToolOrder() }
    }
}
