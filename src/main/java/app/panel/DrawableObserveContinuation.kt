/*
 * Streams drawables from the helper's bitmap flow into the image switcher, falling back to the
 * system wallpaper when null arrives while the host is inactive.
 */
package app.panel

import android.graphics.drawable.Drawable
import app.lockscreen.data.getWallpaperFlow
import com.zm.lockscreen.ui.MainPageHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn

class DrawableObserveContinuation(private val helper: MainPageHelper) {

    private class DrawableCollector(private val helper: MainPageHelper) {
        suspend fun collect(value: Drawable?) {
            if (value != null) {
                helper.binding!!.imageSwitcher.setImageDrawable(value)
            } else if (!helper.host.isHostActive()) {
                val binding = helper.binding!!
                // Takes only the first wallpaper emission, produced on the IO dispatcher,
                // suspending the collector until it arrives.
                val wallpaper = getWallpaperFlow(helper.hostContext).flowOn(Dispatchers.IO).first()
                binding.imageSwitcher.setImageDrawable(wallpaper)
            }
        }
    }

    suspend fun observe() {
        val drawableCollector = DrawableCollector(helper)
        helper.bitmapFlow.collect { drawableCollector.collect(it) }
    }
}
