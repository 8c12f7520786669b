package databinding

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** View binding of R.layout.privacy_item_permission, written by hand. */
class PrivacyItemPermissionBinding(
    val root: ConstraintLayout,
    val ivIcon: ImageView,
    val tvDesc: TextView,
    val tvTitle: TextView,
)
