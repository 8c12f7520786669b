/*
 * Drives the slide-to-switch SVGA animation, picking the view, visible state and asset file by
 * MainPageHelper.IS_T_OR_LATER, and plays only while panelHelper reports a pending update.
 */
package app.panel

import android.view.View
import com.bytedance.msdk.base.a_2
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zm.lockscreen.ui.MainPageHelper

class SlideToSwitchView(val panelHelper: PanelHelper) :
    SvgaVideoController() {
    override val svgaView: SVGAImageView
        get() = if (MainPageHelper.IS_T_OR_LATER) panelHelper.binding!!.sivSlideToSwitch2 else panelHelper.binding!!.card.sivSlideToSwitch

    override val visibleState: Int
        get() = if (MainPageHelper.IS_T_OR_LATER) 3 else 0

    override fun canPlay(): Boolean {
        return panelHelper.hasPendingUpdate
    }

    /**
     * On the newer path the item is loaded on each call, but playback from frame 0 starts only if
     * the view is visible and an update is still pending; the older path uses the base class.
     */
    override fun playVideo(videoItem: SVGAVideoEntity) {
        if(MainPageHelper.IS_T_OR_LATER) {
            val view = svgaView
            a_2.D("sivSlideToSwitch onComplete", "MagazineLock")
            view.setVideoItem(videoItem)

            if (view.visibility == View.VISIBLE && panelHelper.hasPendingUpdate) {
                a_2.E("videoItem.frames " + videoItem.frames)
                view.stepToFrame(0, true)
            }
        }else{
            super.playVideo(videoItem)
        }
    }

    override val svgaFileName: String
        get() = if (MainPageHelper.IS_T_OR_LATER) "slide_to_switch_2.svga" else "slide_to_switch.svga"
}
