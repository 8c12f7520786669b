/*
 * Removes the stored download entry whose path matches the task's file; tasks with no file or no
 * matching database row are ignored.
 */
package com.zm.lockscreen

import app.download.removeDownloadApk
import com.zm.downloadmanager.db.DownLoadDb
import com.liulishuo.okdownload.DownloadTask

suspend fun DataRequestService.cleanupDownloadRecord(task: DownloadTask) {

    val path = task.file?.path ?: return

    val downLoadDao = DownLoadDb.DatabaseFactory.provideDao(applicationContext)
    downLoadDao.getByPath(path)?.let {
        removeDownloadApk(applicationContext, it.downloadId)
    }
}
