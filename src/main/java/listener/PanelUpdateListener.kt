/*
 * Runs on every frame of the animator it is attached to, without reading the animated value. Any
 * kind other than 1 makes each frame a no-op.
 */
package listener

import android.animation.ValueAnimator
import app.panel.PanelHelper

/** Animator step of the panel: kind 1 recomputes the magazine card's bottom as the tool row slides. */
class PanelUpdateListener(private val panel: PanelHelper, private val kind: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (kind == 1) {
            panel.updateMagazineBottom()
        }
    }
}
