package app.panel

import app.render.VideoItem
import app.render.VideoLoader

class VideoItemCallback(
    private val controller: SvgaVideoController
) : VideoLoader.Callback {
    override fun onSuccess(videoItem: VideoItem) {
        controller.playVideo(videoItem)
    }

    /**
     * Load failures are ignored and nothing is played.
     */
    override fun onError() {
    }
}
