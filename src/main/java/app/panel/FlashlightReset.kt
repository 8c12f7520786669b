package app.panel

/**
 * Calls onNewIntent(null) on the panel if the panel is currently enabled.
 */
class FlashlightReset(private val panel: PanelHelper) : () -> Unit {
    override fun invoke() {
        // Does nothing while the panel is disabled.
        if (panel.enabled) {
            panel.onNewIntent(null)
        }
    }

}
