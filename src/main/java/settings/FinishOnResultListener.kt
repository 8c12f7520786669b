/*
 * Finishes the settings activity once a permission result lists at least one permission, or on any
 * result when forceFinish is true.
 */
package settings

import com.zm.lockscreen.ui.permission.market.ActivitySetting2
import permission.PermissionResult
import permission.PermissionResultListener

class FinishOnResultListener(
    private val forceFinish: Boolean,
    private val activity: ActivitySetting2
) : PermissionResultListener {

    override fun onResult(result: PermissionResult) {
        if (!result.permissions.isEmpty() || forceFinish) {
            activity.finish()
        }
    }
}
