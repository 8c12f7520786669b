/*
 * True hides the bottom panel, keeping its layout space, and disables the panel helper; false
 * reverses both.
 */
package app.panel

import android.view.View
import databinding.MainPageBinding

class PanelVisibilityUpdater(
    private val binding: MainPageBinding,
    private val panel: PanelHelper
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        binding.ctBottomPanel.visibility = if (value) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
        panel.enabled = !value
    }
}
