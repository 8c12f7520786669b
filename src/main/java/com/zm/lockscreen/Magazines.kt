/*
 * Holds a serializable set of pictorials, their ads, a string-to-string path map and a rate. Every
 * field has a default, so input without those keys decodes to empty lists, an empty map and rate
 * 1.
 */
package com.zm.lockscreen

import androidx.annotation.Keep
import com.zm.lockscreen.model.response.pictorials.Pictorial
import com.zm.lockscreen.model.response.pictorials.PictorialInfoItem
import com.zm.lockscreen.model.response.pictorials.ads.PictorialAd
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class Magazines(
    val pictorials: List<Pictorial> = listOf(),
    val pictorialAds: List<PictorialAd> = listOf(),
    val picturePaths: Map<String, String> = emptyMap(),
    val rate: Int = 1,
) {
    companion object {
        @JvmField
        val default =
            Magazines(
                pictorials =
                    listOf(
                        Pictorial(
                            "-1",
                            2,
                            "",
                            listOf(),
                            listOf(""),
                            listOf(
                                PictorialInfoItem(
                                    "",
                                    "",
                                    "file:///android_asset/1.png",
                                    1,
                                ),
                            ),
                            "",
                        ),
                        Pictorial(
                            "-2",
                            2,
                            "",
                            listOf(),
                            listOf(""),
                            listOf(
                                PictorialInfoItem(
                                    "",
                                    "",
                                    "file:///android_asset/2.png",
                                    1,
                                ),
                            ),
                            "",
                        ),
                        Pictorial(
                            "-3",
                            2,
                            "",
                            listOf(),
                            listOf(""),
                            listOf(
                                PictorialInfoItem(
                                    "",
                                    "",
                                    "file:///android_asset/3.png",
                                    1,
                                ),
                            ),
                            "",
                        ),
                    ),
            )
    }
}
