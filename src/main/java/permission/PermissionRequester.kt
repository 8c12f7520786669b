/*
 * Each request registers a fresh launcher under a unique key and launches the system permission
 * dialog. The callback unregisters the launcher, toasts hint when any permission was refused, and
 * then hands every answered permission to the listener.
 */
package permission

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.bytedance.msdk.base.a_2
import java.util.concurrent.atomic.AtomicInteger

/**
 * Asks for permissions through the activity's result registry, so it can be called at any point
 * of the activity's or fragment's life. When any permission is refused, hint (if set) is toasted.
 */
class PermissionRequester(
    private val activity: ComponentActivity,
    private val fragment: Fragment?,
    private vararg val permissions: String
) {
    var hint: String = ""

    fun request(listener: PermissionResultListener) {
        // counter belongs to the companion, so keys such as PermissionRequester#0 and #1 never
        // collide, even between requesters on one activity.
        val key = "permission.PermissionRequester#" + counter.getAndIncrement()
        lateinit var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(key, ActivityResultContracts.RequestMultiplePermissions()) { answers ->
            launcher.unregister()
            val granted = answers.filterValues { it }.keys.toList()
            // For example, answers {CAMERA=true, LOCATION=false} leaves one granted entry out of
            // two, so a non-empty hint is shown. An empty answers map shows nothing.
            if (granted.size < answers.size && hint.isNotEmpty()) {
                a_2.showToast(fragment?.context ?: activity, hint)
            }
            // The result lists permissions granted and refused alike, so the listener cannot tell
            // which were granted from it alone.
            listener.onResult(PermissionResult(answers.keys.toList()))
        }
        launcher.launch(arrayOf(*permissions))
    }

    private companion object {
        val counter = AtomicInteger()
    }
}
