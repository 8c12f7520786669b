package app.privacy

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** One permission the privacy dialog lists: icon, title and description resources. */
data class FeatureInfo(@DrawableRes val icon: Int, @StringRes val title: Int, @StringRes val desc: Int)
