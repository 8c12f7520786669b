/*
 * Defers the end notification of one download. queueIdle compares tag 1 of the task with the
 * EndCause captured at construction, and only when they match does it post notification under id
 * through the listener's NotificationManager.
 */
package download.notification

import android.app.Notification
import android.os.MessageQueue
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause

/** Posts a task's end notification once the main thread is idle, unless the task has started again. */
class TaskEndIdleHandler(
    private val cause: EndCause,
    private val realCause: Exception?,
    private val task: DownloadTask,
    private val id: Int,
    private val listener: DownloadNotificationListener,
    private val notification: Notification
) : MessageQueue.IdleHandler {
    override fun queueIdle(): Boolean {
        if (task.getTag(1) == cause) {
            listener.notificationManager.notify(id, notification)
        }
        // Returning false removes this handler after its first run, so the notification is posted
        // at most once.
        return false
    }
}
