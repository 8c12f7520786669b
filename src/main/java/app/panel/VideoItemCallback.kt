/*
 * Hands each successfully parsed SVGA item to the controller for playback; parse errors are
 * ignored.
 */
package app.panel

import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

class VideoItemCallback(
    private val controller: SvgaVideoController
) : SVGAParser.ParseCompletion {
    override fun onComplete(videoItem: SVGAVideoEntity) {
        controller.playVideo(videoItem)
    }

    override fun onError() {
    }
}
