/*
 * Background WorkManager job whose suspend work step does nothing and reports failure on every
 * run.
 */
package com.zm.lockscreen.model

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class AdPullWork(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result {
        return Result.failure()
    }
}
