/*
 * Generic JSON wrapper holding a list of items and a hasNext flag.
 */
package com.zm.lockscreen.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class Data<T> (val list: List<T>, val hasNext: Boolean)
