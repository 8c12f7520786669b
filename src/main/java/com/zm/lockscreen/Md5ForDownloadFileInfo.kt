/*
 * Serializable map from Long keys to FileInfo entries, empty by default.
 */
package com.zm.lockscreen

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class Md5ForDownloadFileInfo(
    val map: Map<Long, FileInfo> = emptyMap(),
) {
    companion object {
    }
}
