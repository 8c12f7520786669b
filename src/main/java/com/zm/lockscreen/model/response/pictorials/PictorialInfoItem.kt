/*
 * Holds one entry's title, synopsis, background URL and integer form; only watermarkUrl has a
 * default, so JSON may omit it.
 */
package com.zm.lockscreen.model.response.pictorials

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import kotlinx.serialization.Serializable

@JsonClass(generateAdapter = true)
@Keep
@Serializable
data class PictorialInfoItem(
    val title: String,

    val synopsis: String,

    val backgroundUrl: String,

    val form: Int,

    val watermarkUrl: String = ""
)
