/*
 * Keeps a periodic background pull job in step with the auto-update setting: each settings
 * emission either enqueues or cancels one uniquely named work request, so toggling never stacks
 * duplicate jobs.
 */
package com.zm.lockscreen

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.zm.lockscreen.model.PullWork
import com.zm.lockscreen.model.setting.settingDataStore
import kotlinx.coroutines.flow.collectLatest
import java.util.concurrent.TimeUnit

suspend fun DataRequestService.checkAutoUpdate() {
    // collectLatest does not finish on its own, so this call stays suspended for as long as the
    // settings flow is active.
    applicationContext.settingDataStore.data.collectLatest {
        if (it.autoUpdateDrawable) {
            val builder = PeriodicWorkRequest.Builder(PullWork::class.java,
                5,
                TimeUnit.HOURS)
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.UNMETERED)
                .build()
            val request = builder.setConstraints(constraints)
                .build()

            // KEEP leaves an already scheduled job and its timing alone, so repeated emissions
            // with the setting on do not restart the five-hour period.
            WorkManager.getInstance(applicationContext)
                .enqueueUniquePeriodicWork("updateMagazinePeriod",
                    ExistingPeriodicWorkPolicy.KEEP,
                    request)


        } else {
            WorkManager.getInstance(
                applicationContext)
                .cancelUniqueWork("updateMagazinePeriod")
        }
    }
}
