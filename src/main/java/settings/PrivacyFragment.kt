/*
 * Sets up the privacy consent dialog with two policy links, two feature entries and its string
 * resources, and handles the user's choice. Agreeing writes a new privacy record to the data store
 * and then emits on the shared PermissionViewModel. Declining finishes the host activity. The
 * remaining PrivacyInterface callbacks do nothing, and onStart applies the main activity theme to
 * the dialog's context before the base class starts it.
 */
package settings

import androidx.fragment.app.activityViewModels
import app.privacy.FeatureInfo
import app.privacy.JumpInfo
import app.privacy.PrivacyDialogFragment
import app.privacy.PrivacyInterface
import com.tallalix.lockscreen.levect.R
import com.zm.lockscreen.model.setting.Privacy
import com.zm.lockscreen.model.setting.privacyDataStore
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class PrivacyFragment : PrivacyDialogFragment(),
    PrivacyInterface {
    /**
     * Each entry pairs a title and a jump-text string resource with the URL it opens.
     */
    final override val links = listOf(
        JumpInfo(
            titleId = R.string.privacy,
            jumpTextId = R.string.privacy_achor,
            url = "https://policy.vendor.example/protocols/magazineLockScreenApp/privacy.html"
        ),
        JumpInfo(
            titleId = R.string.user_protocol2,
            jumpTextId = R.string.user_protocol,
            url = "https://policy.vendor.example/protocols/magazineLockScreenApp/user_agreement.html"
        )
    )
    final override val features = listOf(
        FeatureInfo(
            icon = R.mipmap.privacy_ic_phone,
            title = R.string.telephone,
            desc = R.string.telephone_desc
        ),
        FeatureInfo(
            icon = R.mipmap.privacy_ic_storage,
            title = R.string.storage,
            desc = R.string.storage_desc
        )
    )
    final override val contentRes = R.string.privacy_content
    final override val blankRes = R.string.blank
    final override val appNameRes = com.qq.e.R.string.app_name
    /**
     * The view model is scoped to the host activity, so the activity and its other fragments
     * observe the same privacyAgreed flow.
     */
    private val viewModel by activityViewModels<PermissionViewModel>()

    /**
     * Replaces the stored record with a fresh Privacy(isAgree = true), so its other fields take
     * their defaults. The view model hears of it only after the write completes. The context and
     * the view model are taken now: the write finishes after the dialog is dismissed.
     */
    final override fun onPrivacyAgree() {
        val viewModel = viewModel
        val context = requireContext().applicationContext
        GlobalScope.launch {
            context.let { context ->
                context.privacyDataStore.updateData {
                    Privacy(isAgree = true)
                }
            }
            viewModel.privacyAgreed.emit(true)
        }
    }

    /**
     * This callback, like the empty ones after it, is a no-op.
     */
    final override fun onPrivacyShown() {
    }

    final override fun onPrivacyDismissed() {
    }

    final override fun onPrivacyCancelled() {
    }

    final override fun onContentShown() {
    }

    final override fun onContentHidden() {
    }

    /**
     * Unlike the other callbacks, this one is not final, so a subclass can replace closing the
     * whole activity on decline.
     */
    override fun onPrivacyDeclined() {
        requireActivity().finish()
    }

    final override fun onStart() {
        val dialog = requireDialog()
        val context = dialog.context
        // The theme has to be set before super.onStart, which shows the dialog.
        context.setTheme(R.style.Theme_MainActivityStyle)
        super.onStart()
    }
}
