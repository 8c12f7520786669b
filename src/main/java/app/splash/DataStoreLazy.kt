/*
 * Supplies the activity's switchDataStore on demand, serving as the initializer for SplashHelper's
 * lazy dataStore.
 */
package app.splash

import androidx.datastore.core.DataStore
import com.zm.lockscreen.ad.Switch
import com.zm.lockscreen.ad.switchDataStore

class DataStoreLazy(private val helper: SplashHelper) : () -> DataStore<Switch> {
    override operator fun invoke() = helper.activity.switchDataStore
}
