/*
 * Serializable record of pkg, md5 and appId strings, each defaulting to empty.
 */
package com.zm.lockscreen

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class FileInfo(
    val pkg: String = "",
    val md5: String = "",
    val appId: String = "",
) {
    companion object {
    }
}
