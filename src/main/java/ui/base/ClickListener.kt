/*
 * Routes one click handler to several targets by a type code. Each branch casts the target to the
 * class that the code expects, and a mismatch throws at click time.
 */
package ui.base

import android.view.View
import androidx.lifecycle.coroutineScope
import app.lockscreen.tool.ToolOrderSaver
import app.privacy.PrivacyDialogFragment
import com.tallalix.lite.ui.activity.WebActivity
import com.zm.lockscreen.ui.PermissionViewHelper
import com.tallalix.lockscreen.ui.tool.ToolPanel
import widget.ClickTarget

class ClickListener(private val target: Any, private val type: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> {
                target as WebActivity
                target.finish()
            }
            1 -> {
                target as PrivacyDialogFragment
                // The decline callback runs before the dialog is dismissed.
                target.privacyInterface.onPrivacyDeclined()
                target.dismiss()
            }
            3 -> {
                target as ClickTarget
                target.handleClick()
            }
            4 -> {
                target as (View) -> Unit
                target(view)
            }
            5 -> {
                target as PermissionViewHelper
                target.hide()
            }
            else -> {
                target as ToolPanel
                // The keys are captured now, before hide. The save runs only once the panel's
                // lifecycle is resumed.
                target.adapter.currentList.map { it.key }.let { keys ->
                    target.lifecycle.coroutineScope.launchWhenResumed {
                        ToolOrderSaver(target, keys).save()
                    }
                }
                target.hide()
            }
        }
    }
}
