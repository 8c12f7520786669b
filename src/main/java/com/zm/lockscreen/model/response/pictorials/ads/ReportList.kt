/*
 * Wraps a list of Report values under the data key, empty when absent.
 */
package com.zm.lockscreen.model.response.pictorials.ads

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class ReportList(
    val data: List<Report> = listOf(),
) {

    companion object
}
