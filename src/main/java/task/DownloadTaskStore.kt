/*
 * Rebuilds an OkDownload task from the breakpoint record stored under a task id. It goes through
 * the same builder settings that start a fresh APK download, so a task found again matches the one
 * that was started.
 */
package task

import android.net.Uri
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownload
import java.io.File

/** Finds OkDownload tasks again by id from OkDownload's breakpoint store. */
object DownloadTaskStore {
    /**
     * Returns null when no breakpoint is stored for the id or the record has no file. Otherwise
     * the stored URL and file go through buildTask.
     */
    fun findTask(taskId: Int): DownloadTask? {
        val info = OkDownload.with().breakpointStore().get(taskId) ?: return null
        val file = info.file ?: return null
        return buildTask(info.url, file)
    }

    /** The task for an APK download, as the download helper starts it and as it is found again. */
    fun buildTask(url: String, file: File): DownloadTask =
        DownloadTask.Builder(url, Uri.fromFile(file.parentFile))
            .setAutoCallbackToUIThread(true)
            .setMinIntervalMillisCallbackProcess(300)
            .setFilename(file.name)
            .setPassIfAlreadyCompleted(false)
            .setWifiRequired(false)
            .build()
}
