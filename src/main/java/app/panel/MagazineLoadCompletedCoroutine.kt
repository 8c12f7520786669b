/*
 * Ends a magazine load: it can toast success or failure, then restores the switch label and stops
 * the rotation animation; binding must be non-null.
 */
package app.panel

import com.tallalix.lockscreen.levect.R

internal fun PanelHelper.magazineLoadCompleted(showToast: Boolean, updateSucceeded: Boolean) {
    if (showToast) {
        showToast(
            if (updateSucceeded) binding!!.tvToast.context.getString(R.string.update_completed)
            else binding!!.tvToast.context.getString(R.string.update_failed)
        )
    }
    binding!!.let {
        it.switchText.text = it.switchText.context.getText(R.string.go_switch)
        rotationAnimator.end()
    }
}
