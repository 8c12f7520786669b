/*
 * Adapts a panel into a one-argument callback: each call writes the given Boolean into its
 * slideEnabled property.
 */
package app.panel

import com.zm.lockscreen.ui.MainPageHelper.MagazineController

class MagazineFlagSetter : Function1<Boolean, Unit> {

    val panel: PanelHelper

    constructor(otherPanel: MagazineController) {
        this.panel = otherPanel
    }

    override fun invoke(state: Boolean): Unit {
        this.panel.slideEnabled = state;
    }
}
