/*
 * Shows a download notification from okdownload listener callbacks and keeps a database row up to
 * date with each download's size, progress and end status, keyed by the task's file path.
 * setupNotification must run before any callback, because every callback writes to the lateinit
 * builder. taskStart marks the notification as ongoing and fills its title and text from the
 * stored row. infoReady records the total length, and progress posts the notification under the
 * task id. taskEnd either cancels the notification, leaves the decision to retry to shouldRetry,
 * or queues an error notification for when the main thread is idle.
 */
package download.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import com.tallalix.lockscreen.levect.R
import com.zm.downloadmanager.db.DownLoadDb
import app.download.db.DownLoadDao as DownloadDao
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.core.breakpoint.BlockInfo
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class DownloadNotificationListener(
    applicationContext: Context,
    private val actionFactory: ((Int) -> NotificationCompat.Action)?
) : DownloadListener4WithSpeed() {
    private val context: Context = applicationContext
    private val iconRes: Int = R.drawable.ic_download
    /**
     * Maximum of the progress bar. It starts at 100 and infoReady replaces it with the download's
     * total length, converted to Int.
     */
    private var totalLength = 100
    private val notificationManagerProperty =
        lazy { context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }
    val notificationManager: NotificationManager
        get() = notificationManagerProperty.value
    private val infoStore: DownloadDao = DownLoadDb.DatabaseFactory.buildDatabase(applicationContext).downloadDao()
    /**
     * Optional hook that taskEnd asks once. If it returns true, the notification is cancelled and
     * the error path is skipped. It is cleared at the end of every taskEnd, so it must be set
     * again before each run.
     */
    var shouldRetry: ((cause: EndCause, realCause: Exception?, task: DownloadTask) -> Boolean)? = null

    // Key under which the end cause is kept on the task
    private val endCauseTag = 1
    /**
     * Assigned only by setupNotification. A callback that runs before that throws, because the
     * property is not yet initialized.
     */
    lateinit var builder: NotificationCompat.Builder

    override fun infoReady(
        task: DownloadTask,
        info: BreakpointInfo,
        resumed: Boolean,
        snapshot: Listener4SpeedAssistExtend.Listener4SpeedModel
    ) {
        Log.d("DownloadNotification", "infoReady $info $resumed")
        totalLength = info.totalLength.toInt()
        // The bar stays indeterminate until the first progress call replaces it with a determinate
        // one.
        builder.setProgress(totalLength, info.totalOffset.toInt(), true)
        GlobalScope.launch(Dispatchers.IO) {
            // Database writes run on the IO dispatcher so the callback thread is not blocked. The
            // task's file is asserted to be non-null.
            infoStore.updateTotalSize(task.file!!.path, totalLength)
        }
    }

    override fun connectEnd(task: DownloadTask, blockIndex: Int, code: Int, responseHeaderFields: Map<String, List<String>>) {
    }

    override fun progress(task: DownloadTask, currentOffset: Long, taskSpeed: SpeedCalculator) {
        Log.d("DownloadNotification", "progress ${currentOffset} ")
        builder.setProgress(totalLength, currentOffset.toInt(), false)
        // Posting under task.id lets taskEnd later cancel or replace this same notification.
        notificationManager.notify(task.id, builder.build())

        GlobalScope.launch(Dispatchers.IO) {
            infoStore.updateDownloadSize(task.file!!.path, currentOffset.toInt())
        }
    }

    override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: Map<String, List<String>>) {
        synchronized(task) {
                // A new connection removes any end cause that an earlier failure stored, so a
                // restarted task no longer carries it.
                task.removeTag(endCauseTag)
        }
    }

    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, taskInfo: SpeedCalculator) {
        Log.d("DownloadNotification", "taskEnd $cause $realCause")
        builder.setOngoing(false)
        builder.setAutoCancel(true)
        if (cause == EndCause.COMPLETED) {
            // A maximum of 1 with a value of 1 shows a full bar.
            builder.setProgress(1, 1, false)
        }
        GlobalScope.launch(Dispatchers.IO) {
            infoStore.updateStatusAndReason(task.file!!.path, cause.ordinal, cause.ordinal)
        }
        // Retry is checked after the status write is launched, so the database records the end
        // even when the task is retried.
        if (shouldRetry?.invoke(cause, realCause, task) == true) {
            notificationManager.cancel(task.id)
            shouldRetry = null
            return
        }
        // Branches on the enum ordinal. Ordinal 1 builds an error notification, ordinal 2 only
        // removes the notification, and any other cause leaves the last posted notification in
        // place.
        when (cause.ordinal) {
            1 -> {
                // Socket and unknown-host failures map to the network message, timeouts map to the
                // timeout message, and anything else, null included, maps to the generic message.
                val errMsgRes =
                    if (realCause is SocketException || realCause is UnknownHostException) R.string.err_network
                    else if (realCause is SocketTimeoutException) R.string.err_timeout
                    else R.string.err_unknow
                actionFactory?.invoke(task.id)?.let { builder.addAction(it) }
                builder.setContentText(context.getString(errMsgRes))
                val notification = builder.build()
                // The ongoing notification is removed now, and the built error notification is
                // handed to the idle handler below.
                notificationManager.cancel(task.id)
                synchronized(task) {
                    // The tag is added under the task's lock, the same lock connectStart holds
                    // when it removes the tag.
                    task.addTag(endCauseTag, cause)
                }
                // The error notification is posted once the main thread is idle
                val id = task.id
                Looper.getMainLooper().queue.addIdleHandler(
                    TaskEndIdleHandler(
                        cause,
                        realCause,
                        task,
                        id,
                        this,
                        notification
                    )
                )
                Log.e("DownloadNotification", "taskEnd aaaaaa $cause $realCause ${task.filename} ${id} status:${cause.ordinal}")

            }
            2 -> notificationManager.cancel(task.id)
        }

        // Every path that reaches this point clears the hook, just as the early return above does.
        shouldRetry = null
    }

    override fun taskStart(task: DownloadTask) {
        builder.setOngoing(true)
        builder.setAutoCancel(false)
        builder.setProgress(100, 1, true)
        GlobalScope.launch(Dispatchers.IO) {
            // Both the file and the stored row are asserted to be non-null. Title and text are set
            // on the IO thread and first show on the next notify from progress.
            val downloadInfoDb = infoStore.getByPath(task.file!!.path)!!
            builder.setContentTitle(downloadInfoDb.title)
            builder.setContentText(downloadInfoDb.desc)

        }
    }

    override fun progressBlock(task: DownloadTask, blockIndex: Int, currentBlockOffset: Long, blockSpeed: SpeedCalculator) {
    }

    override fun blockEnd(task: DownloadTask, blockIndex: Int, info: BlockInfo, blockSpeed: SpeedCalculator) {
    }

    fun setupNotification(action: NotificationCompat.Action?) {
        // Notification channels exist only from API 26. Creating a channel with an existing id
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            val notificationChannel =
                NotificationChannel("okdownload", "OkDownloadSample", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // This channel id must match the id of the channel created above.
        builder = NotificationCompat.Builder(context, "okdownload")
        builder.setDefaults(Notification.DEFAULT_LIGHTS).setOngoing(true).setOnlyAlertOnce(true).setPriority(
            NotificationCompat.PRIORITY_DEFAULT
        ).setSmallIcon(iconRes)
        // The extra action is optional, and taskEnd may add another action from actionFactory.
        if (action != null) {
            builder.addAction(action)
        }
    }
}
