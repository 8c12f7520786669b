/*
 * Generic envelope of code, message and a Data<T> payload, with a Moshi-generated adapter.
 */
package com.zm.lockscreen.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class Response<T>(
    val code: Int,
    val data: Data<T>,
    val msg: String
)
