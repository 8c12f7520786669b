package app.panel

import android.graphics.drawable.Drawable
import app.coroutine.CoroutineDispatchers
import app.coroutine.Flows
import app.lockscreen.data.WallpaperFlow
import com.zm.lockscreen.ui.MainPageHelper
import kotlinx.coroutines.flow.o0_2

class DrawableObserveContinuation(private val helper: MainPageHelper) {

    private class DrawableCollector(private val helper: MainPageHelper) {
        suspend fun collect(value: Drawable?) {
            if (value != null) {
                helper.binding!!.imageSwitcher.setImageDrawable(value)
            } else if (!helper.host.isHostActive()) {
                val binding = helper.binding!!
                // Reads the wallpaper on the io dispatcher and uses only its first value.
                val wallpaper = Flows.first(
                    Flows.flowOn(
                        o0_2(WallpaperFlow(helper.hostContext, null)),
                        CoroutineDispatchers.io
                    )
                )
                binding.imageSwitcher.setImageDrawable(wallpaper)
            }
        }
    }

    /**
     * Suspends while bitmapFlow is collected; binding must be non-null for every emission.
     */
    suspend fun observe() {
        val drawableCollector = DrawableCollector(helper)
        Flows.collect(helper.bitmapFlow) { drawableCollector.collect(it) }
    }
}
