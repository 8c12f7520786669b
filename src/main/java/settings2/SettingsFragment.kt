/*
 * Shows the root_preferences screen and handles clicks on two keys: one toggles autoUpdateDrawable
 * in the settings DataStore, and the other sends a clear action to DataRequestService. A DataStore
 * write triggers SettingViewModel's collector, which calls SettingApplier.applySetting again. When
 * the view is created, the fragment requests three permissions with a hint string and ignores the
 * outcome.
 */
package settings2

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import com.tallalix.lockscreen.levect.R
import com.zm.lockscreen.DataRequestService

import kotlinx.coroutines.launch

import permission.PermissionRequester

open class SettingsFragment : PreferenceFragmentCompat() {

    private val viewModel by viewModels<SettingViewModel>()

    final override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey)
    }

    final override fun onPreferenceTreeClick(preference: Preference): Boolean {
        when (preference.key) {
            "auto_update_drawable" -> {
                // updateData reads and writes in one transaction, so two quick clicks flip the
                // flag twice. The write runs in viewModelScope, so it is not cancelled when the
                // fragment's view goes away.
                viewModel.viewModelScope.launch {
                    viewModel.dataStore.updateData { setting ->
                        setting.copy(autoUpdateDrawable = !setting.autoUpdateDrawable)
                    }
                }
            }

            "clear_cache" -> {
				val context = requireContext()
		        val intent = Intent("com.tallalix.lockscreen.levect.data.clear")
		        // The explicit component and package send this action only to DataRequestService
		        // in that package.
		        intent.component = ComponentName("com.tallalix.lockscreen.levect", DataRequestService::class.java.canonicalName)
		        intent.`package` = "com.tallalix.lockscreen.levect"
		        com.bytedance.msdk.base.a_2.D(intent.toString(), "MagazineLock")
				context.startService(intent)
            }

            else -> return super.onPreferenceTreeClick(preference)
        }

        // Both handled keys report the click as consumed. Other keys return the superclass result
        // instead.
        return true
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The hint is set before request(). The empty callback means nothing here reacts to the
        // result.
        PermissionRequester(
            requireActivity(),
            this,
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
        ).apply {
            hint = getString(R.string.magazine_permission_hint)
        }.request { }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
