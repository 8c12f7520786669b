/*
 * Gates MainPageHelper's switch action behind the privacy consent stored in privacyDataStore.
 */
package com.zm.lockscreen.ui.permission.market

import com.zm.lockscreen.model.setting.privacyDataStore
import com.zm.lockscreen.ui.MainPageHelper
import kotlinx.coroutines.flow.first
import settings.PrivacyFragment

class PrivacyCheckHelper(private val activity: MainActivity2, callback: MainActivity2.Callbacks) : MainPageHelper(callback) {
    /**
     * Suspends for the first stored value. Without consent it shows PrivacyFragment and returns
     * false, skipping the base action. Otherwise it runs the base action and returns true.
     */
    override suspend fun onClickSwitch(): Boolean {
        val data = activity.applicationContext.privacyDataStore.data.first()
        if (!data.isAgree) {
            val dialog = PrivacyFragment()
            dialog.show(activity.supportFragmentManager, dialog.logTag)
        } else {
            super.onClickSwitch()
        }
        return data.isAgree
    }
}
