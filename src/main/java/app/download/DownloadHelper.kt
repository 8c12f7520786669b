/*
 * Downloads APKs with OkDownload, keeps one DownLoadInfo row per target file, and shows a
 * notification with cancel and retry actions for each running task. downLoadApk reuses an existing
 * row for the path or creates one and enqueues the task. enqueueTaskWithNotification wires the
 * listener, and on completion it looks the row up by path and hands it to
 * downloadCompleteCoroutine. getDownloadInfo turns a row into a DownloadInfoSnapshot with
 * DownloadManager status codes. removeDownloadApk deletes the row and cancels its dispatcher task.
 */
package app.download

import android.annotation.SuppressLint
import android.app.Application
import android.app.DownloadManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.core.app.NotificationCompat
import app.download.db.DownLoadDao
import com.bytedance.msdk.base.a_2
import com.tallalix.lockscreen.levect.R
import com.zm.lockscreen.DataRequestService
import com.zm.downloadmanager.db.DownLoadDb
import com.zm.downloadmanager.db.data.DownLoadInfo
import download.notification.DownloadNotificationHelper
import download.notification.DownloadNotificationListener
import task.DownloadTaskStore
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.core.cause.EndCause as DownloadEndCause
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Returns the downloadId of the row for the target file, either the existing row or the one just
 * created.
 */
suspend fun downLoadApk(
    context: Context,
    downLoadApkUrl: String,
    appName: String,
    title: String,
    content: String
): Long {
    val fileParentDir = File(
        context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
        "com.tallalix.lockscreen.levect/myDownLoad/"
    )
    // The file name comes from appName. Example: appName "Foo" gives Foo.apk inside the myDownLoad
    // folder.
    val apkFile = File(fileParentDir, appName + ".apk")
    val dao = DownLoadDb.DatabaseFactory.buildDatabase(context).downloadDao()
    val applicationContext = context.applicationContext
    // An existing row for the same file path is reused, so a second call with the same appName
    // returns the earlier downloadId and enqueues nothing, even if the URL differs.
    val downLoadInfo = dao.getByPath(apkFile.path)
        ?: createDownLoadInfoAndEnqueueTask(applicationContext, downLoadApkUrl, title, content, dao, apkFile)
    val downloadId = downLoadInfo.downloadId
    return downloadId
}

suspend fun createDownLoadInfoAndEnqueueTask(
    applicationContext: Context,
    url: String,
    title: String,
    content: String,
    dao: DownLoadDao,
    file: File
): DownLoadInfo {
    // 1、直接创建，任务
    val task = DownloadTaskStore.buildTask(url, file)
    // The task id is stored as the row's taskId, tying database rows to dispatcher tasks.
    val downloadId = task.id
    // 2、先进行数据库缓存
    val downLoadInfo = DownLoadInfo(
        downloadId, file.path, 0, 0, -1, -1,
        "application/vnd.android.package-archive_lockscreen_ad", title, content, url = url
    )
    // The row is written before the task starts, so the completion lookup by path finds it.
    dao.insert(downLoadInfo)
    // 3、创建下载任务
    enqueueTaskWithNotification(task, dao, applicationContext)
    // The row is read back after insert so callers get it as stored.
    return dao.getByPath(file.path)!!
}

/**
 * 继续为那些未完成的任务挂上通知
 */
internal suspend fun reLaunchUnCompleteTasks(application: Application) {
    // Each task found gets a fresh listener and notification. An empty result enqueues nothing.
    val unCompleteTasks = DownloadNotificationHelper.findUnCompleteTasks(application, true)
    val dao = DownLoadDb.DatabaseFactory.provideDao(application)
    unCompleteTasks.forEach {
        a_2.D("reLaunchUnCompleteTask: $it", "DownloadNotification")
        enqueueTaskWithNotification(it, dao, application)
    }
}

fun enqueueTaskWithNotification(
    task: DownloadTask,
    downLoadDao: DownLoadDao,
    applicationContext: Context
) {
    // Only COMPLETED returns true; every other end cause returns false.
    val shouldRetry: (DownloadEndCause, Exception?, DownloadTask) -> Boolean =
        { cause, exception, downloadTask ->
            a_2.D(cause.toString(), "MagazineLock")
            var flag = false
            if (cause == DownloadEndCause.COMPLETED) {
                flag = true
                // Completion handling runs on an IO coroutine; the tag is null if the row was
                // already deleted.
                GlobalScope.launch(Dispatchers.IO) {
                    // downloadTask.file is asserted non-null, because the row lookup needs its
                    // path.
                    downloadTask.tag = downLoadDao.getByPath(downloadTask.file!!.path)
                    downloadCompleteCoroutine(downLoadDao, downloadTask, applicationContext)
                }
            }
            flag
        }

    // The task id is the request code, so each task gets its own PendingIntent; FLAG_ONE_SHOT
    // allows one use.
    val cancelActionFactory = { taskId: Int ->
        val intent = Intent("com.tallalix.lockscreen.levect.action.download.apk.cancel").apply {
            // Component and package are set, so only DataRequestService in that package receives
            // the cancel.
            component = ComponentName(
                "com.tallalix.lockscreen.levect", DataRequestService::class.java.canonicalName
            )
            setPackage("com.tallalix.lockscreen.levect")
            putExtra("key_task_id", taskId)
        }
        NotificationCompat.Action(
            0, applicationContext.getString(R.string.cancel),
            PendingIntent.getService(applicationContext, taskId, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        )
    }

    // This has the same shape as the cancel action, but with the try_again action and retry text.
    // Both use the task id as request code, and their actions differ, so the two PendingIntents
    // stay distinct.
    val retryActionFactory = { taskId: Int ->
        val intent = Intent("com.tallalix.lockscreen.levect.action.download.apk.try_again").apply {
            component = ComponentName(
                "com.tallalix.lockscreen.levect", DataRequestService::class.java.canonicalName
            )
            setPackage("com.tallalix.lockscreen.levect")
            putExtra("key_task_id", taskId)
        }
        NotificationCompat.Action(
            0,
            applicationContext.getString(R.string.retry),
            PendingIntent.getService(applicationContext, taskId, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        )
    }

    // The retry factory goes to the listener for later use. The cancel action is built now for
    // this task id.
    val downloadNotificationListener =
        DownloadNotificationListener(applicationContext, retryActionFactory)
    downloadNotificationListener.shouldRetry = shouldRetry
    // The notification is set up before enqueue, so the listener is configured before the task can
    // report any progress.
    downloadNotificationListener.setupNotification(cancelActionFactory(task.id))
    // enqueue starts the download asynchronously, and this function returns at once.
    task.enqueue(downloadNotificationListener)
}

@SuppressLint("Range")
internal suspend fun getDownloadInfo(context: Context, id: Long): DownloadInfoSnapshot? {
    val applicationContext = context.applicationContext
    return kotlin.runCatching {
        // The database read runs on the IO dispatcher. runCatching around it turns any thrown
        // failure into a null result.
        withContext(Dispatchers.IO) {
            val dao = DownLoadDb.DatabaseFactory.buildDatabase(applicationContext).downloadDao()
            // A missing row throws here; runCatching turns that into a logged failure and a null
            // result.
            val downLoadInfo = dao.getByDownloadId(id)!!
            // Example: totalSize 100 and downloadSize 100 report STATUS_SUCCESSFUL whatever status
            // holds. With totalSize 0, the stored status decides.
            DownloadInfoSnapshot(
                id,
                downLoadInfo.totalSize,
                downLoadInfo.downloadSize,
                downLoadInfo.fileUri,
                // 已下载完整视为成功，否则将数据库中的状态映射为 DownloadManager 的状态
                if (downLoadInfo.totalSize > 0 && downLoadInfo.totalSize == downLoadInfo.downloadSize) DownloadManager.STATUS_SUCCESSFUL else
                    when (downLoadInfo.status) {
                        // Stored status 0 is success, 1 failed, 2 canceled (paused), 3 pending;
                        // every other value reads as running.
                        0 -> DownloadManager.STATUS_SUCCESSFUL
                        1 -> DownloadManager.STATUS_FAILED
                        2 -> DownloadManager.STATUS_PAUSED
                        3 -> DownloadManager.STATUS_PENDING
                        else -> DownloadManager.STATUS_RUNNING
                    },
                downLoadInfo.reason,
                downLoadInfo.mimeType,
                downLoadInfo.title,
            )
        }
    }.apply {
        onFailure {
            a_2.E(it.toString())
            it.printStackTrace()
        }
    }.getOrNull()
}

/**
 * No error handling here. An id with no row deletes nothing and cancels nothing.
 */
suspend fun removeDownloadApk(context: Context, id: Long) {
    val downLoadInfo: DownLoadInfo?
    val downloadDao = DownLoadDb.DatabaseFactory.buildDatabase(context).downloadDao()
    // The row is read before deleting it so its taskId is still available for removal.
    downLoadInfo = downloadDao.getByDownloadId(id)
    downloadDao.deleteByDownloadId(id)
    if (downLoadInfo != null) {
        // 从下载调度器中移除对应的任务
        val taskId = downLoadInfo.taskId
        // The dispatcher is asked to cancel by the stored taskId, not by the downloadId passed in.
        OkDownload.with().downloadDispatcher().cancel(taskId)
    }
}
