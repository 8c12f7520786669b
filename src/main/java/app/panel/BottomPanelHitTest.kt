/*
 * Turns a tap at screen coordinates into a click on the bottom panel when the tap lands inside the
 * content view, but only while the magazine is not shown and its status is absent or unmarked.
 */
package app.panel

import android.graphics.Rect
import android.view.View
import databinding.MainPageBinding

class BottomPanelHitTest(
    private val panel: PanelHelper,
    private val binding: MainPageBinding,
    private val location: IntArray,
    private val bounds: Rect,
    private val onClick: (View) -> Unit
) : (Float, Float) -> Unit {
    override fun invoke(x: Float, y: Float) {
        if (panel.isMagazineShown()) {
            return
        }
        val magazine = panel.magazineStatus
        if (magazine == null || !magazine.marked) {
            with(binding.contentView) {
                // Bounds are rebuilt on every tap in the shared array and Rect, so they follow any
                // layout move.
                getLocationOnScreen(location)
                bounds.set(
                    location[0],
                    location[1],
                    location[0] + width,
                    location[1] + height
                )
                // Float coordinates are truncated, so a tap at 12.9 tests pixel 12.
                if (bounds.contains(x.toInt(), y.toInt())) {
                    onClick(binding.ctBottomPanel)
                }
            }
        }
    }
}
