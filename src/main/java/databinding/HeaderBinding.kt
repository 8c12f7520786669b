package databinding

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** View binding of R.layout.header, written by hand. */
class HeaderBinding(val root: ConstraintLayout, val back: ImageView, val headerTitle: TextView)
