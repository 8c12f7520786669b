package com.zm.lockscreen.ui.permission.market

import androidx.lifecycle.lifecycleScope
import com.zm.lockscreen.model.setting.DataStores
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first

class WhenCreatedLauncher(
    private val activity: MainActivity2
) : () -> Job {
    override fun invoke(): Job {
        return activity.lifecycleScope.launchWhenCreated {
            if (DataStores.getPrivacyDataStore2(activity).data.first().isAgree) {
                activity.mainPageHelper.refresh()
            }
        }
    }
}
