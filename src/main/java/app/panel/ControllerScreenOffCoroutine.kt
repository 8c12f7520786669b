/*
 * Runs on screen off: it hides the controller's tool panel and shows the bottom panel again.
 */
package app.panel

import com.zm.lockscreen.ui.MainPageHelper.MagazineController
import kotlinx.coroutines.CoroutineScope

/** On screen off: closes the tool panel and puts the bottom panel back for the next screen on. */
class ControllerScreenOffCoroutine(private val controller: MagazineController) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Does nothing to the tool panel when toolListener is null.
        controller.toolListener?.hide()
        controller.setBottomPanelVisible(true)
    }
}
