package c3

import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** View binding of layout activity_container (read mode's root); MainActivity2 checks its three containers. */
class ActivityBinding(val rootView: ConstraintLayout, val magazineLockscreenContainer: FrameLayout) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
