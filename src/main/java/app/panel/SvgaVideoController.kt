/*
 * Loads a parsed SVGA animation into the subclass's view and starts it from frame 0, provided the
 * view is visible and canPlay allows it. Subclasses supply the view, state and play gate.
 */
package app.panel

import android.view.View
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAVideoEntity
import com.bytedance.msdk.base.a_2
import com.opensource.svgaplayer.SVGAImageView

abstract class SvgaVideoController {
    open fun playVideo(videoItem: SVGAVideoEntity) {
        // A zero visible state skips even loading the item.
        if (visibleState == 0) {
            return
        }
        val svga = svgaView
        a_2.D("sivSlideToSwitch onComplete", "MagazineLock")
        svga.setVideoItem(videoItem)
        svga.setCallback(object : SVGACallback {
            override fun onRepeat() {
                a_2.D("SVGAParser onRepeat", "MagazineLock")
                if (canPlay()) {
                    // Each repeat resumes from 80% rather than the beginning, while canPlay holds.
                    svga.stepToPercentage(0.8, true)
                }
            }

        })
        if (svga.visibility == View.VISIBLE && canPlay()) {
            a_2.E("videoItem.frames ${videoItem.frames}")
            svga.stepToFrame(0, true)
        }
    }

    abstract val visibleState: Int
    abstract val svgaView: SVGAImageView
    abstract val svgaFileName: String
    abstract fun canPlay(): Boolean
}
