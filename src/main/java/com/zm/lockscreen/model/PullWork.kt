package com.zm.lockscreen.model

import android.content.ComponentName
import android.content.Context
import android.content.Intent

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.bytedance.msdk.base.a_2
import com.zm.lockscreen.DataRequestService
import com.zm.lockscreen.model.setting.settingDataStore
import com.zm.lockscreen.model.setting.Setting

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Runs in the background and asks DataRequestService to fetch data.
 */
class PullWork(appContext: Context, params: WorkerParameters):
    CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result {
        a_2.D("updateMagazinePeriod doWork", "MagazineLock")
        val context = applicationContext
        val intent = Intent("com.tallalix.lockscreen.levect.data.request")
        intent.setComponent(ComponentName("com.tallalix.lockscreen.levect", DataRequestService::class.java.canonicalName))
        intent.setPackage("com.tallalix.lockscreen.levect")
        a_2.D(intent.toString(), "MagazineLock")
        // The update tag below is written right after this call, whatever the service then does.
        // A start the system refuses (the app is in the background) is tried again later.
        try {
            context.startService(intent)
        } catch (e: IllegalStateException) {
            return Result.retry()
        }
        // Record the time of this pull as the setting's update tag
        applicationContext.settingDataStore.updateData {
            // Local time to the second, so two pulls within one second get the same tag.
            val updateTag = SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(Calendar.getInstance().time)
            val setting = it.copy(updateTag = updateTag)

            a_2.E(setting.updateTag)
            setting
        }
        // Reports success once the service was asked, so WorkManager retries only a refused start.
        return Result.success()
    }
}
