/*
 * Serializable holder of a string set and a flag, defaulting to empty and false.
 */
package com.zm.lockscreen.model.response.pictorials.ads

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
class ClosedAd(
    val sets: Set<String> = emptySet(),
    val isAll: Boolean = false,
)
