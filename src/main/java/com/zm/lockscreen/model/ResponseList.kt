/*
 * Generic envelope of code, message and a list of T.
 */
package com.zm.lockscreen.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class ResponseList<T>(
    val code: Int,
    val data: List<T>,
    val msg: String
)
