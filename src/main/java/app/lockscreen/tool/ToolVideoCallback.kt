/*
 * Receives the SVGA parse result and stores the parsed video on the adapter, where tile clicks
 * read it. On error, nothing is stored.
 */
package app.lockscreen.tool

import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.bytedance.msdk.base.a_2
import com.tallalix.lockscreen.ui.tool.ToolAdapter

class ToolVideoCallback(private val tool: ToolAdapter) : SVGAParser.ParseCompletion {
    override fun onComplete(videoItem: SVGAVideoEntity) {
        tool.videoItem = videoItem
        a_2.D("onComplete", "MagazineLock")
    }

    override fun onError() {
        a_2.D("onError", "MagazineLock")
    }
}
