/*
 * Serializable record; its no-argument instance (true, empty tag) goes to settingDataStore's
 * serializer.
 */
package com.zm.lockscreen.model.setting

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class Setting(
    val autoUpdateDrawable: Boolean = true,
    val updateTag: String = ""
)
