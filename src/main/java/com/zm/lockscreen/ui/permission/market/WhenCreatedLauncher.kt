/*
 * Function object that, when invoked, launches a coroutine in MainActivity2's lifecycle scope and
 * refreshes pageHelper only if privacy consent is stored. The returned Job lets callers cancel it.
 */
package com.zm.lockscreen.ui.permission.market

import androidx.lifecycle.lifecycleScope
import com.zm.lockscreen.model.setting.privacyDataStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first

class WhenCreatedLauncher(
    private val activity: MainActivity2
) : () -> Job {
    override fun invoke(): Job {
        // Runs once the lifecycle is at least CREATED.
        return activity.lifecycleScope.launchWhenCreated {
            if (activity.privacyDataStore.data.first().isAgree) {
                activity.pageHelper.refresh()
            }
        }
    }
}
