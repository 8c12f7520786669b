package settings2

import android.app.Application

import androidx.datastore.core.DataStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.zm.lockscreen.model.setting.Setting
import com.zm.lockscreen.model.setting.settingDataStore

import core.SettingApplier

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class SettingViewModel(application: Application) : AndroidViewModel(application) {

    val dataStore: DataStore<Setting> = application.applicationContext.settingDataStore

    /**
     * Every emission, including the first stored value, triggers SettingApplier.applySetting. Collection stops when
     * viewModelScope is cancelled as the view model is cleared.
     */
    init {
        dataStore.data
            .onEach { SettingApplier.applySetting(application.applicationContext) }
            .launchIn(viewModelScope)
    }
}
