/*
 * Holds an enable flag and the time it was obtained, serializable through kotlinx and Moshi.
 */
package com.zm.lockscreen.ad

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import kotlinx.serialization.Serializable

@Serializable
@Keep
@JsonClass(generateAdapter = true)
data class Switch constructor(val enable: Boolean, val obtainTime: Long = 0) {
	companion object {
	}
}
