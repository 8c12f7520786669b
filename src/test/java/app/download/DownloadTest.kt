/*
 * Robolectric tests of APK downloading against a local HTTP server that serves a fixed 64 KB
 * payload. Each test follows a download through its notification, its Room row, the
 * DownloadManager-style status and the completion service start. The server sends the first half
 * of each larger body and then waits on gate, so a test can inspect the running state before
 * letting the download finish. setUp installs a fresh OkDownload and clears the database
 * singleton. tearDown releases the gate first so no handler thread stays blocked, then cancels
 * tasks and stops the server.
 */
package app.download

import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Looper
import app.panel.DownloadFileServer
import app.panel.downloadApkCoroutine
import com.liulishuo.okdownload.OkDownload
import com.sun.net.httpserver.HttpServer
import com.zm.downloadmanager.db.DownLoadDb
import com.zm.downloadmanager.db.data.DownLoadInfo
import com.zm.lockscreen.EmptyActivity
import com.zm.lockscreen.ui.DownloadListenerReceiver
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Byte i is i*31 cut to a byte, a varied pattern, so assertArrayEquals catches misplaced or
     * missing ranges.
     */
    private val apk = ByteArray(64 * 1024) { (it * 31).toByte() }
    /**
     * Null means the server writes whole bodies without pausing. A test that sets it holds back
     * the second half until countDown.
     */
    private var gate: CountDownLatch? = null
    /**
     * Port 0 lets the system pick a free port, which url reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/app.apk") { ex ->
            val range = ex.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.split("-")
            val from = range?.get(0)?.toInt() ?: 0
            val to = range?.get(1)?.takeIf { it.isNotEmpty() }?.toInt() ?: (apk.size - 1)
            ex.responseHeaders.add("Accept-Ranges", "bytes")
            if (range != null) ex.responseHeaders.add("Content-Range", "bytes $from-$to/${apk.size}")
            // The length is the range size: a plain request gets 65536 bytes with status 200, a
            // ranged one gets 206.
            ex.sendResponseHeaders(if (range != null) 206 else 200, (to - from + 1).toLong())
            // For 0-65535 the split is at 32767, so 32767 bytes go out before the pause and 32769
            // after it. Ranges of two bytes or fewer are written whole and the second write is
            // empty.
            val half = if (to - from > 1) (from + to) / 2 else to + 1
            // Swallows failures from waiting or writing to a client that has gone away, so the
            // exchange is still closed.
            runCatching {
                ex.responseBody.write(apk, from, half - from); ex.responseBody.flush()
                // Waits at most 10 s, so a test that never counts down still ends.
                if (to - from > 1) gate?.await(10, TimeUnit.SECONDS)
                ex.responseBody.write(apk, half, to + 1 - half)
            }
            ex.close()
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}/app.apk"
    private val dao get() = DownLoadDb.DatabaseFactory.provideDao(app)
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun setUp() {
        // Registers free blocks on the root path, so StatFs queries made while downloading see
        // room.
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1000, 1000, 1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // OkDownload reports progress 300 ms apart
        // Replaces the OkDownload singleton through reflection, so no dispatcher or task state
        // carries over from an earlier test.
        OkDownload::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, OkDownload.Builder(app).build())
        // Clearing the cached database makes provideDao build one for this test's application.
        DownLoadDb.DatabaseFactory::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        // Released before the server stops, so a handler blocked on the gate can return.
        gate?.countDown()
        OkDownload.with().downloadDispatcher().cancelAll()
        server.stop(0)
        DownLoadDb.DatabaseFactory.buildDatabase(app).close()
        DownLoadDb.DatabaseFactory::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Fails with the given label after 15 s. Each round advances the main looper by 100 ms, so
     * delayed progress callbacks are delivered.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!check()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun apkFile(name: String) = File(
        app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "com.tallalix.lockscreen.levect/myDownLoad/$name.apk"
    )

    @Test
    fun downloadFromTheDataServiceWritesFileRowNotificationAndCompletion() {
        gate = CountDownLatch(1)
        val intent = Intent().putExtra("apk", url).putExtra("name", "Game").putExtra("developer", "Dev")
            .putExtra("apkMd5", "").putExtra("pkg", "com.game").putExtra("appId", "7")
        // The row is read right after this call, so the call must have registered the download
        // before returning.
        runBlocking { DownloadFileServer(app).downloadApkCoroutine(intent) }
        // The file name joins the name and pkg extras with a dash.
        val file = apkFile("Game-com.game")
        val row = runBlocking { dao.getByPath(file.path) }!!
        waitFor("progress notification") { notifications.allNotifications.isNotEmpty() }
        // While running, the notification has exactly one action, the cancel button; single()
        // fails otherwise.
        val cancel = notifications.allNotifications.single().actions.single()
        val cancelIntent = shadowOf(cancel.actionIntent).savedIntent
        assertEquals("com.tallalix.lockscreen.levect.action.download.apk.cancel", cancelIntent.action)
        assertEquals("com.zm.lockscreen.DataRequestService", cancelIntent.component!!.className)
        assertEquals(row.taskId, cancelIntent.getIntExtra("key_task_id", -1))
        // Checked while the gate still holds back the second half, so the download cannot have
        // finished.
        assertEquals(DownloadManager.STATUS_RUNNING, runBlocking { getDownloadInfo(app, row.downloadId) }!!.status)
        gate!!.countDown()

        // Completion arrives as a started service, which the test consumes here.
        waitFor("completion") { shadowOf(app).peekNextStartedService() != null }
        val completed = shadowOf(app).nextStartedService
        assertEquals("com.tallalix.lockscreen.levect.action.download.apk.completed", completed.action)
        assertEquals(row.downloadId, completed.getLongExtra("completeDownloadId", 0))
        assertArrayEquals(apk, file.readBytes())
        waitFor("row written") { runBlocking { dao.getByPath(file.path) }!!.status == 0 }
        val done = runBlocking { dao.getByPath(file.path) }!!
        assertEquals(apk.size, done.totalSize)
        assertTrue(done.downloadSize >= apk.size) // OkDownload's last progress may count one read buffer twice
        val info = runBlocking { getDownloadInfo(app, row.downloadId) }!!
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, info.status)
        // The row's stored md5 must match the md5 of the bytes on disk.
        assertTrue(DownloadInfoSnapshot.checkFileMd5(info, app, Md5Util.md5Hex(file.inputStream())!!))
    }

    @Test
    fun removeDownloadApkDeletesTheRowAndCancelsTheTask() {
        gate = CountDownLatch(1)
        val id = runBlocking { downLoadApk(app, url, "Cancel", "Cancel", "c") }
        waitFor("progress notification") { notifications.allNotifications.isNotEmpty() }
        // Removed while the server holds back the second half, so the task is cancelled in the
        // middle of the body.
        runBlocking { removeDownloadApk(app, id) }
        assertNull(runBlocking { dao.getByDownloadId(id) })
        waitFor("task canceled") { notifications.allNotifications.isEmpty() }
        // Releasing the gate after the cancel lets any leftover transfer run. No completion
        // service may have been started.
        gate!!.countDown()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).peekNextStartedService())
    }

    @Test
    fun failedDownloadOffersRetryToTheDataService() {
        // The server has no handler for missing.apk, so the request gets a 404 and the download
        // errors.
        val id = runBlocking { downLoadApk(app, url.replace("app.apk", "missing.apk"), "Missing", "Missing", "m") }
        waitFor("error notification") { notifications.allNotifications.any { it.actions?.size == 2 } }
        // The error notification has two actions; the second carries the retry intent.
        val retry = shadowOf(notifications.allNotifications.single().actions[1].actionIntent).savedIntent
        assertEquals("com.tallalix.lockscreen.levect.action.download.apk.try_again", retry.action)
        waitFor("failed row") { runBlocking { getDownloadInfo(app, id) }!!.status == DownloadManager.STATUS_FAILED }
    }

    @Test
    fun getDownloadInfoReportsEachStoredState() = runBlocking {
        // Each stored status from -1 to 3 must map to its DownloadManager status.
        val expected = mapOf(-1 to DownloadManager.STATUS_RUNNING, 0 to DownloadManager.STATUS_SUCCESSFUL,
            1 to DownloadManager.STATUS_FAILED, 2 to DownloadManager.STATUS_PAUSED, 3 to DownloadManager.STATUS_PENDING)
        for ((status, want) in expected) {
            dao.insert(DownLoadInfo(status, "/x/$status.apk", 10, 5, status, status, "m", "t", null))
            val id = dao.getByPath("/x/$status.apk")!!.downloadId
            assertEquals("status $status", want, getDownloadInfo(app, id)!!.status)
        }
        // An id with no row gives null.
        assertNull(getDownloadInfo(app, 999))
    }

    @Test
    fun initSdkResumesAnUnfinishedRowAfterARestart() {
        val file = apkFile("Resumed")
        file.parentFile!!.mkdirs()
        // A row that names the URL and the target file, with no file on disk yet. initSDK must
        // find it and download the file.
        runBlocking { dao.insert(DownLoadInfo(0, file.path, 0, 0, -1, -1, "m", "Resumed", null, url = url)) }
        runBlocking { InitResource.initSDK(app) }
        waitFor("resumed download") { runBlocking { dao.getByPath(file.path) }!!.status == 0 }
        assertArrayEquals(apk, file.readBytes())
    }

    @Test
    fun emptyActivityHandsTheApkToTheInstaller() {
        // The APK is written directly, so no download takes part.
        val file = apkFile("Install").apply { parentFile!!.mkdirs(); writeBytes(apk) }
        val intent = Intent("com.tallalix.lockscreen.levect.install.app")
            .putExtra("file", android.net.Uri.fromFile(file).toString()).putExtra("id", 3L)
        val activity = Robolectric.buildActivity(EmptyActivity::class.java, intent).setup().get()
        // The installer gets a content URI under the app's install authority, not the file URI
        // passed in.
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.tallalix.lockscreen.levect.install", install.data!!.authority)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun downloadManagerCompletionGoesToTheDataService() {
        // The receiver is called directly with a system completion broadcast and forwards the id
        // as completeDownloadId.
        DownloadListenerReceiver().onReceive(app, Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 5L))
        val sent = shadowOf(app).nextStartedService
        assertEquals("com.tallalix.lockscreen.levect.action.download.apk.completed", sent.action)
        assertEquals(5L, sent.getLongExtra("completeDownloadId", 0))
    }
}
