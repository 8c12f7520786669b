/*
 * Handles a tap on a tool tile. Unless helper.flashlightState returns true, it launches the item.
 * If animation is enabled and the item is not yet marked animated, it also plays the adapter's
 * parsed SVGA video in the tile's icon view.
 */
package app.lockscreen.tool

import android.view.View
import com.opensource.svgaplayer.SVGAImageView
import com.tallalix.lockscreen.ui.tool.ToolAdapter
import com.tallalix.lockscreen.ui.tool.ToolItem
import databinding.ItemToolBinding

class ToolItemClickListener(
    private val helper: ToolAdapter,
    private val item: ToolItem,
    private val playAnimation: Boolean,
    private val binding: ItemToolBinding,
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (!helper.flashlightState.invoke()) {
            item.onLaunch()
            if (playAnimation && !item.animated) {
                // Nothing plays while videoItem is still null, that is, before ToolVideoCallback
                // has stored a parsed video.
                helper.videoItem?.let {
                    with(binding.svgaIcon) {
                        visibility = View.VISIBLE
                        setVideoItem(it)
                        // The video plays twice, and Forward fill keeps the last frame showing
                        // afterwards.
                        loops = 2
                        fillMode = SVGAImageView.FillMode.Forward
                        stepToFrame(0, true)
                        // The flag is set 300 ms later, so taps within that window can restart the
                        // animation.
                        postDelayed({ item.animated = true }, 300L)
                    }
                }
            }
        }
    }
}
