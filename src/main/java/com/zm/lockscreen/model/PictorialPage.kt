/*
 * Paged request whose resType defaults to "calendar" when AppConfig.appInfo.isMeta is true and to
 * "all" otherwise, checked each time the default is used.
 */
package com.zm.lockscreen.model

import androidx.annotation.Keep
import app.boot.AppConfig
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class PictorialPage(val page: Int = 1, val pageSize: Int = 20,
                         val resType: String = if (AppConfig.appInfo.isMeta) "calendar" else "all")
