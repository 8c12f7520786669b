/*
 * Holds one board record with its type, URL, categories, labels, package name and
 * PictorialInfoItem entries; only id has a default.
 */
package com.zm.lockscreen.model.response.pictorials

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import kotlinx.serialization.Serializable

@JsonClass(generateAdapter = true)
@Keep
@Serializable
data class Pictorial(
    val id: String = "",

    val boardType: Int,

    val boardUrl: String,

    val categories: List<String>,

    val labels: List<String>,

    val pictorials: List<PictorialInfoItem>,

    val packageName: String
)
