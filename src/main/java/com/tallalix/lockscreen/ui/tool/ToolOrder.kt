/*
 * Serializable tool key order, defaulting to ToolItemFactory.defaultKeys().
 */
package com.tallalix.lockscreen.ui.tool

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class ToolOrder(
    val list: List<String> = ToolItem.ToolItemFactory.defaultKeys()
)
