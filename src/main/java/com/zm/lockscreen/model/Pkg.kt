/*
 * JSON body carrying a single required package name string.
 */
package com.zm.lockscreen.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class Pkg(val packageName: String)
