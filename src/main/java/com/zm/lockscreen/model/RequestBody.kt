/*
 * Pairs a RequestHeader with a body of type T for Moshi JSON conversion.
 */
package com.zm.lockscreen.model

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class RequestBody<T>(
    var header: RequestHeader,
    var body: T
)
