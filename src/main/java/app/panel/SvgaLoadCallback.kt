package app.panel

import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import databinding.MainPageBinding

/**
 * Callback that shows a parsed SVGA animation in the panel's SVGAImageView and plays it
 * from the first frame.
 */
class SvgaLoadCallback(private val binding: MainPageBinding) :
    SVGAParser.ParseCompletion {
    override fun onComplete(videoItem: SVGAVideoEntity) {
        val svgaView: SVGAImageView = binding.svgaView
        svgaView.apply {
            setVideoItem(videoItem)
            // Frame 0 with play set to true starts the animation from the beginning.
            stepToFrame(0, true)
        }
    }

    /**
     * Parse failures are ignored; the view keeps whatever it showed before.
     */
    override fun onError() {}
}
