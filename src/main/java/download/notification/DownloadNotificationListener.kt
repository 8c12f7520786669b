package download.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Looper
import android.util.Log
import android.util.SparseArray
import androidx.core.app.NotificationCompat
import com.tallalix.lockscreen.levect.R
import com.zm.downloadmanager.db.DownLoadDb
import dao.DownloadDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class DownloadNotificationListener(
    applicationContext: Context,
    private val actionFactory: ((Int) -> NotificationCompat.Action)?
) : m2.b_2() {
    private val context: Context = applicationContext
    private val iconRes: Int = R.drawable.ic_download
    /**
     * Defaults to 100 so progress reported before the length is known still uses a 0–100 scale.
     */
    private var totalLength = 100
    private val notificationManagerProperty =
        lazy { context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }
    val notificationManager: NotificationManager
        get() = notificationManagerProperty.value
    private val infoStore: DownloadDao = DownLoadDb.DatabaseFactory.buildDatabase(applicationContext).downloadDao()
    var shouldRetry: ((cause: e2.a_2, realCause: Exception?, task: b2.b_2) -> Boolean)? = null

    // Key under which the end cause is kept on the task
    private val notificationId = 1
    /**
     * Assigned only in setupNotification, which must run before any callback here, or the first
     * access throws UninitializedPropertyAccessException.
     */
    lateinit var builder: NotificationCompat.Builder

    override fun d(
        task: b2.b_2,
        info: d2.c_2,
        resumed: Boolean,
        snapshot: n2.b_2.b_3
    ) {
        Log.d("DownloadNotification", "infoReady $info $resumed")
        // toInt keeps the low 32 bits: a length of 3_221_225_472 becomes -1_073_741_824.
        totalLength = info.e().toInt()
        builder.setProgress(totalLength, info.f().toInt(), true)
        // Writes run on Dispatchers.IO in separate launches, so two updates for one task may land
        // in either order.
        GlobalScope.launch(Dispatchers.IO) {
            infoStore.updateTotalSize(task.h()!!.path, totalLength)
        }
    }

    override fun m(task: b2.b_2, blockIndex: Int, code: Int, responseHeaderFields: Map<String, List<String>>) {
    }

    override fun i(task: b2.b_2, currentOffset: Long, taskSpeed: b2.f_2) {
        Log.d("DownloadNotification", "progress ${currentOffset} ")
        builder.setProgress(totalLength, currentOffset.toInt(), false)
        notificationManager.notify(task.b, builder.build())

        GlobalScope.launch(Dispatchers.IO) {
            infoStore.updateDownloadSize(task.h()!!.path, currentOffset.toInt())
        }
    }

    override fun j(task: b2.b_2, blockIndex: Int, requestHeaderFields: Map<String, List<String>>) {
        synchronized(task) {
            if (task.r != null) {
                // Removes the end cause stored by the error path, so a restarted task does not
                // carry an old cause.
                task.r.remove(notificationId)
            }
        }
    }

    override fun b(task: b2.b_2, cause: e2.a_2, e1: Exception?, taskInfo: b2.f_2?) {
        Log.d("DownloadNotification", "taskEnd $cause $e1")
        builder.setOngoing(false)
        builder.setAutoCancel(true)
        if (cause == e2.a_2.COMPLETED) {
            // 1 of 1 fills the bar whatever totalLength was.
            builder.setProgress(1, 1, false)
        }
        GlobalScope.launch(Dispatchers.IO) {
            infoStore.updateStatusAndReason(task.h()!!.path, cause.ordinal, cause.ordinal)
        }
        // shouldRetry is cleared on both exits, so one callback covers a single task end.
        if (shouldRetry?.invoke(cause, e1, task) == true) {
            notificationManager.cancel(task.b)
            shouldRetry = null
            return
        }
        // Only ordinals 1 and 2 are handled; any other end cause leaves the notification as last
        // built.
        when (cause.ordinal) {
            1 -> {
                val errMsgRes =
                    if (e1 is SocketException || e1 is UnknownHostException) R.string.err_network
                    else if (e1 is SocketTimeoutException) R.string.err_timeout
                    else R.string.err_unknow
                actionFactory?.invoke(task.b)?.let { builder.addAction(it) }
                builder.setContentText(context.getString(errMsgRes))
                val notification = builder.build()
                // The ongoing notification is removed now; the error one replaces it later under
                // the same id.
                notificationManager.cancel(task.b)
                synchronized(task) {
                    if (task.r == null) {
                        synchronized(task) {
                            if (task.r == null) {
                                task.r = SparseArray()
                            }
                        }
                    }
                    task.r.put(notificationId, cause)
                }
                // The error notification is posted once the main thread is idle
                val id = task.b
                Looper.getMainLooper().queue.addIdleHandler(
                    TaskEndIdleHandler(
                        cause,
                        e1,
                        task,
                        id,
                        this,
                        notification
                    )
                )
                Log.e("DownloadNotification", "taskEnd aaaaaa $cause $e1 ${task.v.a} ${id} status:${cause.ordinal}")

            }
            2 -> notificationManager.cancel(task.b)
        }

        shouldRetry = null
    }

    override fun p(task: b2.b_2) {
        builder.setOngoing(true)
        builder.setAutoCancel(false)
        builder.setProgress(100, 1, true)
        GlobalScope.launch(Dispatchers.IO) {
            // Throws if no row exists for the path; title and text are set after this method
            // returns.
            val downloadInfoDb = infoStore.getByPath(task.h()!!.path)!!
            builder.setContentTitle(downloadInfoDb.title)
            builder.setContentText(downloadInfoDb.desc)

        }
    }

    override fun a(task: b2.b_2, blockSpeed: b2.f_2) {
    }

    override fun e(task: b2.b_2, info: d2.a_2, blockSpeed: b2.f_2) {
    }

    fun setupNotification(action: NotificationCompat.Action?) {
        // Channels exist only from API 26; below that the channel id is ignored.
        if (Build.VERSION.SDK_INT >= 26) {
            val notificationChannel =
                NotificationChannel("okdownload", "OkDownloadSample", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        builder = NotificationCompat.Builder(context, "okdownload")
        // setOnlyAlertOnce keeps each progress notify from alerting again.
        builder.setDefaults(Notification.DEFAULT_LIGHTS).setOngoing(true).setOnlyAlertOnce(true).setPriority(
            NotificationCompat.PRIORITY_DEFAULT
        ).setSmallIcon(iconRes)
        if (action != null) {
            builder.addAction(action)
        }
    }
}
