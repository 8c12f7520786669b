/*
 * Generic envelope of code, message and a payload of type T itself.
 */
package com.zm.lockscreen.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class Response2<T>(
    val code: Int,
    val data: T,
    val msg: String
)
