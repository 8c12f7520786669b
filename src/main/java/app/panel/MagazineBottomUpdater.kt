/*
 * Adapts a controller into a no-argument callback: each call runs its updateMagazineBottom method
 * and returns Unit.
 */
package app.panel

import com.zm.lockscreen.ui.MainPageHelper.MagazineController

class MagazineBottomUpdater : Function0<Unit> {

    private val controller: PanelHelper

    constructor(controller: MagazineController) {
        this.controller = controller
    }

    override fun invoke(): Unit {
        this.controller.updateMagazineBottom()
        return Unit

    }
}
