package com.zm.lockscreen.ui.permission.market

import com.zm.lockscreen.model.setting.DataStores
import com.zm.lockscreen.ui.MainPageHelper
import kotlinx.coroutines.flow.first
import settings.PrivacyDialog

class PrivacyCheckHelper(private val activity: MainActivity2, callback: MainActivity2.Callbacks) : MainPageHelper(callback) {
    override suspend fun onClickSwitch(): Boolean {
        val data = DataStores.getPrivacyDataStore2(activity.applicationContext).data.first()
        if (!data.isAgree) {
            val dialog = PrivacyDialog()
            dialog.show(activity.supportFragmentManager, dialog.TAG)
        } else {
            super.onClickSwitch()
        }
        return data.isAgree
    }
}
