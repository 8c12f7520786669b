/*
 * Holds six required integers that the generated adapter reads from and writes to a JSON object
 * under the same names.
 */
package com.zm.lockscreen.model.response.pictorials.ads

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import kotlinx.serialization.Serializable

@JsonClass(generateAdapter = true)
@Keep
@Serializable
data class AdTemplateInfo(
    val bgW: Int,
    val bgH: Int,
    val adW: Int,
    val adH: Int,
    val left: Int,
    val top: Int
) {
    companion object
}
