/*
 * Reports the panel closed when the magazine is shown or not at bottom.
 */
package app.panel

class PanelClosedCheck(
    private val panel: PanelHelper
) : () -> Boolean {
    override fun invoke(): Boolean {
        return panel.isMagazineShown() || !panel.isMagazineBottom
    }
}
