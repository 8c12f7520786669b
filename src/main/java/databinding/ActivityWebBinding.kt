package databinding

import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** View binding of R.layout.privacy_activity_web, written by hand. */
class ActivityWebBinding(
    val root: ConstraintLayout,
    val header: HeaderBinding,
    val web: WebView,
    val webLoadErrorIcon: ImageView,
    val webLoadErrorText: TextView,
)
