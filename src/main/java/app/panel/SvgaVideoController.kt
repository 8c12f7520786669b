package app.panel

import android.view.View
import app.render.LifecycleCallbacks
import app.render.VideoItem
import com.bytedance.msdk.base.a_2
import com.opensource.svgaplayer.SVGAImageView

abstract class SvgaVideoController {
    fun playVideo(videoItem: VideoItem) {
        // State 0 skips the item entirely; it is not even set on the view.
        if (getVisibleState() == 0) {
            return
        }
        val svga = getSvgaView()
        a_2.D("sivSlideToSwitch onComplete", "MagazineLock")
        svga.setVideoItem(videoItem)
        // Replaced on every call, so only the latest item's start handler stays attached.
        svga.setCallback(object : LifecycleCallbacks {
            override fun onStart() {
                a_2.D("SVGAParser onRepeat", "MagazineLock")
                if (canPlay()) {
                    svga.f(0.8, true)
                }
            }

            override fun onResume() {
            }

            override fun onStop() {
            }

            override fun onPause() {
            }

        })
        // Starts at once only if visible and allowed; otherwise the item stays set but idle.
        if (svga.visibility == View.VISIBLE && canPlay()) {
            a_2.E("videoItem.frames ${videoItem.frames}")
            svga.e(0, true)
        }
    }

    abstract fun getVisibleState(): Int
    abstract fun getSvgaView(): SVGAImageView
    abstract fun canPlay(): Boolean
}
