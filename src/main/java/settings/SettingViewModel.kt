/*
 * Re-applies the app settings each time the settings data store emits a value, for as long as the
 * view model lives.
 */
package settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zm.lockscreen.model.setting.settingDataStore
import core.SettingApplier
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class SettingViewModel(application: Application) : AndroidViewModel(application) {
    val settingStore = application.applicationContext.settingDataStore

    init {
        // Collection starts in init and is cancelled when viewModelScope is cleared.
        settingStore.data.onEach { SettingApplier.applySetting(application.applicationContext) }.launchIn(viewModelScope)
    }
}
