/*
 * Hides the slide helper's SVGA view by setting it to GONE.
 */
package app.panel

import android.view.View
import kotlinx.coroutines.CoroutineScope

/** After the magazine card is hidden: hides its slide-to-switch hint too. */
class HideMagazineCoroutine(private val panel: PanelHelper) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        panel.slideHelper.svgaView.visibility = View.GONE
    }
}
