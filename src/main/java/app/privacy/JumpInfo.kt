/*
 * Links a phrase in dialog text to a URL and page title.
 */
package app.privacy

import androidx.annotation.StringRes

data class JumpInfo(
    @StringRes val jumpTextId: Int,
    @StringRes val titleId: Int,
    val url: String,
)
