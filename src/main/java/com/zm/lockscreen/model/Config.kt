/*
 * JSON model holding an integer rate and a startupAd flag, both required.
 */
package com.zm.lockscreen.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class Config(val rate: Int, val startupAd: Boolean)
