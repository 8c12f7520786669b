/*
 * Prepares OkDownload at startup, then puts notifications and listeners back on downloads that
 * were left unfinished.
 */
package app.download

import android.app.Application
import com.liulishuo.okdownload.OkDownload

object InitResource {
    /** Sets OkDownload up (unless its provider already did) and re-enqueues the downloads left unfinished. */
    suspend fun initSDK(application: Application) {
        // Any throw from setSingletonInstance is dropped, so the re-enqueue below still runs. It
        // must come after this, because enqueueing uses the OkDownload instance.
        runCatching { OkDownload.setSingletonInstance(OkDownload.Builder(application).build()) }
        reLaunchUnCompleteTasks(application)
    }
}
