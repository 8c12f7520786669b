/*
 * Allows the panel only when a pictorial exists and magazine status is absent or unmarked.
 */
package app.panel

class CanShowPanel(
    private val panel: PanelHelper
) : () -> Boolean {
    override fun invoke(): Boolean {
        val magazine = panel.magazineStatus
        return (magazine == null || !magazine.marked) && panel.pictorial != null
    }
}
