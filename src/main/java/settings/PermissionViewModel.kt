/*
 * checkStatus is the same flow as privacyAgreed, exposed read-only. A MutableSharedFlow with no
 * replay drops any value emitted while no one collects.
 */
package settings

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Activity-scoped: the privacy dialog emits consent as privacyAgreed, read mode collects it as checkStatus. */
class PermissionViewModel : ViewModel() {
    val privacyAgreed = MutableSharedFlow<Boolean>()
    val checkStatus: SharedFlow<Boolean> get() = privacyAgreed
}
