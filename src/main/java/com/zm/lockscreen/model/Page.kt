/*
 * Paging request with defaults of page 1 and 20 items per page.
 */
package com.zm.lockscreen.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class Page(val page: Int = 1, val pageSize: Int = 20)
