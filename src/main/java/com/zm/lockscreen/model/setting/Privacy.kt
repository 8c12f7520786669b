/*
 * Serializable record; its no-argument instance (false, 0) goes to privacyDataStore's serializer.
 */
package com.zm.lockscreen.model.setting

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class Privacy(
    val isAgree: Boolean = false,
    val lastObtainTime: Long = 0
)
