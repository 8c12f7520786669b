/*
 * Rebuilds OkDownload DownloadTask objects from stored download rows, selected by status. Each
 * row's url and path are passed to DownloadTaskStore.buildTask, so a row maps to one task for the
 * same file.
 */
package download.notification

import android.app.Application
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.zm.downloadmanager.db.DownLoadDb
import task.DownloadTaskStore
import java.io.File

object DownloadNotificationHelper {
    /** Tasks of rows that never ended (status -1), and with [withError] also those that ended in an error. */
    suspend fun findUnCompleteTasks(application: Application, withError: Boolean): List<DownloadTask> {
        val statuses = arrayListOf(-1)
        // The stored status is matched against EndCause ordinals, so with withError the query asks
        // for -1 and the ordinal of ERROR.
        if (withError) statuses.add(EndCause.ERROR.ordinal)
        return DownLoadDb.DatabaseFactory.provideDao(application).getByStatuses(statuses)
            .filter { it.url != null }
            .map { DownloadTaskStore.buildTask(it.url!!, File(it.path)) }
    }
}
