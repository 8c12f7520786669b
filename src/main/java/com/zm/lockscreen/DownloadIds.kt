package com.zm.lockscreen

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/** The download id of each APK URL. */
@Keep
@Serializable
data class DownloadIds(
    val map: Map<String, Long> = emptyMap(),
)
