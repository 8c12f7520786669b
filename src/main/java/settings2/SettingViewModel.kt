package settings2

import android.app.Application

import androidx.datastore.core.DataStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.zm.lockscreen.model.setting.DataStores
import com.zm.lockscreen.model.setting.Setting

import h4.f0_2

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class SettingViewModel(application: Application) : AndroidViewModel(application) {

    val dataStore: DataStore<Setting> = DataStores.getSettingDataStore2(application.applicationContext)

    /**
     * Every emission, including the first stored value, triggers f0_2.c. Collection stops when
     * viewModelScope is cancelled as the view model is cleared.
     */
    init {
        dataStore.data
            .onEach { f0_2.c(application.applicationContext) }
            .launchIn(viewModelScope)
    }
}
