/*
 * Supplies the ViewSwitcher with full-size, black-backed, center-cropped ImageViews built from the
 * helper's resource context, a new one per call.
 */
package app.panel

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ViewSwitcher
import com.zm.lockscreen.ui.MainPageHelper

class ImageViewFactory(private val host: MainPageHelper) : ViewSwitcher.ViewFactory {
    override fun makeView(): View {
        return ImageView(host.resContext).apply {
            setBackgroundColor(Color.BLACK)
            // Center crop fills the switcher without letterboxing, and black shows through while
            // no drawable is set.
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }
}
