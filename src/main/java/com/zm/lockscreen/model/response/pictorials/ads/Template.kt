/*
 * Holds six integer layout values with defaults, serializable by both Moshi and
 * kotlinx.serialization, plus a preset list.
 */
package com.zm.lockscreen.model.response.pictorials.ads

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import kotlinx.serialization.Serializable

@JsonClass(generateAdapter = true)
@Keep
@Serializable
data class Template(
    val bgW: Int = 1080,
    val bgH: Int = 2160,
    val adW: Int = 540,
    val adH: Int = 1080,
    val left: Int = 510,
    val top: Int = 440,
) {

    companion object {
        /**
         * The first preset uses every default; the second keeps bgW 1080 and bgH 2160 and replaces
         * only adW, adH, left and top.
         */
        val defaults: List<Template> =
            listOf(
                Template(),
                Template(
                    adW = 900,
                    adH = 470,
                    left = 150,
                    top = 1050
                )
            )
    }
}
