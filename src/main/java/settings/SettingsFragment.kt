/*
 * A settings screen built from a preference resource that turns taps on known preference keys into
 * actions. A cache-clear key sends an explicit intent to a data service, and an auto-update key
 * flips a flag in the view model's settings store. Each policy key opens a web page with a
 * localized title. Any other key goes to the base class, and the view model is created once the
 * view exists.
 */
package settings

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.bytedance.msdk.base.a_2
import com.tallalix.lite.ui.activity.WebActivity
import com.tallalix.lockscreen.levect.R
import com.zm.lockscreen.DataRequestService
import kotlinx.coroutines.launch

class SettingsFragment : PreferenceFragmentCompat() {
    /**
     * The viewModels() delegate is lazy and scoped to this fragment, so the instance is made on
     * first access and kept across configuration changes.
     */
    private val viewModel: SettingViewModel by viewModels()

    /**
     * Every branch except the fallback returns true to mark the click as handled, right after
     * starting its action and without waiting for a result.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        return when (preference.key) {
            "clear_cache" -> {
                // The component and the package are both set, so the intent can only reach the
                // named service class in that package, and the action string tells it which
                // request to run.
                val intent = Intent("com.tallalix.lockscreen.levect.data.clear").apply {
                    component = ComponentName(
                        "com.tallalix.lockscreen.levect", DataRequestService::class.java.canonicalName
                    )
                    `package` = "com.tallalix.lockscreen.levect"
                }

                a_2.D(intent.toString(), "MagazineLock")
                // requireContext() throws if the fragment is no longer attached, so this runs only
                // while the screen is attached.
                requireContext().startService(intent)
                true
            }
            "auto_update_drawable" -> {
                // The write is launched on the view model's scope, so it can finish after the
                // click returns and is not tied to the view's lifecycle.
                // Flip the auto-update flag in the stored settings
                viewModel.viewModelScope.launch {
                    // copy changes only autoUpdateDrawable and keeps every other field of the
                    // stored value, and each tap inverts whatever value is current.
                    viewModel.settingStore.updateData { setting ->
                        setting.copy(autoUpdateDrawable = !setting.autoUpdateDrawable)
                    }
                }
                // This returns before the launched write has finished, so a caller cannot rely on
                // the new value being stored yet.
                true
            }
            "option_privacy" -> {
                // Every policy branch follows this pattern: a fixed page address plus a title read
                // from string resources, so the title shown follows the app's locale.
                WebActivity.Launcher.start(
                    requireContext(),
                    "https://policy.lockscreen.example/protocols/magazineLockScreenApp/privacy.html",
                    getString(R.string.privacy)
                )
                true
            }
            "option_permission_obtain_list" -> {
                WebActivity.Launcher.start(
                    requireContext(),
                    "https://policy.lockscreen.example/protocols/magazineLockScreenApp/app_privilege.html",
                    getString(R.string.permission_obtain_list)
                )
                true
            }
            "option_user_protocol" -> {
                WebActivity.Launcher.start(
                    requireContext(),
                    "https://policy.lockscreen.example/protocols/magazineLockScreenApp/user_agreement.html",
                    getString(R.string.user_protocol)
                )
                true
            }
            "option_privacy_simple" -> {
                WebActivity.Launcher.start(
                    requireContext(),
                    "https://policy.lockscreen.example/protocols/magazineLockScreenApp/privacy_concise.html",
                    getString(R.string.privacy_simple)
                )
                true
            }
            "option_person_info_list" -> {
                WebActivity.Launcher.start(
                    requireContext(),
                    "https://policy.lockscreen.example/protocols/magazineLockScreenApp/person_info_list.html",
                    getString(R.string.person_info_list)
                )
                true
            }
            "option_other_share_info_list" -> {
                WebActivity.Launcher.start(
                    requireContext(),
                    "https://policy.lockscreen.example/protocols/magazineLockScreenApp/other_sdk_list.html",
                    getString(R.string.other_share_info_list)
                )
                true
            }
            "option_qualification" -> {
                WebActivity.Launcher.start(
                    requireContext(),
                    "https://policy.lockscreen.example/protocols/magazineLockScreenApp/qualification.html",
                    getString(R.string.qualification)
                )
                true
            }
            else -> {
                // The base implementation handles preferences that carry their own fragment or
                // intent and otherwise reports the click as unhandled.
                super.onPreferenceTreeClick(preference)
            }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // A non-null rootKey makes the nested screen with that key the root, and a null rootKey
        // shows the whole hierarchy.
        setPreferencesFromResource(R.xml.root_preferences2, rootKey)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // super runs first so the preference list view is set up before anything else touches it.
        super.onViewCreated(view, savedInstanceState)
        // Made with the view, the view model applies the stored setting when the screen opens.
        viewModel
    }
}
