package app.panel

/**
 * Sets the panel's isAnimating flag while the lock-screen check runs and clears it
 * when the check returns false.
 */
class ToolVisibilityCollector(private val panel: PanelHelper) {
    suspend fun start() {
        panel.isAnimating = true
        // While the lock screen is active, isAnimating stays true.
        if (!panel.isLockScreenActive()) {
            panel.isAnimating = false
        }

    }
}
