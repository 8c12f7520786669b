/*
 * Robolectric tests of the self-update flow against an update server that UpdateServerRule runs as
 * a separate process. Each test resets the update singletons and the saved dialog state, and lets
 * OkDownload rebuild itself. It also sets the activity count to one, gives the files directory
 * free space and moves uptime past five minutes. A test then starts UpdateService with a
 * startFlag. runUntil plays the system, running the main looper and every service the app starts,
 * so the check, download and notifications proceed. The tests then inspect the saved update info,
 * notifications, toasts, started activities and installer sessions.
 */
package app.update

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.SystemClock
import android.view.View
import app.channel.ChannelUtil
import app.lifecycle.ActivityLifecycleTracker
import app.update2.UpdateMonitor
import app.updateself.UpdateSelfManager
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.OkDownloadProvider
import com.tallalix.lockscreen.levect.R
import app.update.http.HttpManager
import com.tallalix.updateself.activity.UpdateCheckDialogActivity
import com.tallalix.updateself.activity.UpdateDialogActivity
import com.tallalix.updateself.app.UpdateSelfReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import service.UpdateService
import java.io.File
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SelfUpdateTest {
    @get:Rule val server = UpdateServerRule()
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun reset() {
        UpdateMonitor.instance = null
        UpdateSelfManager.instance = null
        DownloadInfoManager.newInfoSp = null
        DownloadInfoManager.dialogVisible = false
        ChannelUtil.updateUrls.clear()
        OkDownloadProvider.context = app
        // With the singleton cleared, the next OkDownload.with() builds a new instance from
        // OkDownloadProvider.context, set just above.
        OkDownload::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        ActivityLifecycleTracker.activityCount = 1
        ShadowStatFs.registerStats(app.filesDir, 100_000, 100_000, 100_000) // room for the APK
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6)) // past the 5 minutes of uptime the check waits for
    }

    /**
     * Reports an active, connected Wi-Fi network; the dialog tests set it before their check.
     */
    private fun wifi() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    }

    /** Plays the system: runs the main looper and the services the app starts, until done() or 30 s. */
    private fun runUntil(done: () -> Boolean) {
        // 600 rounds of at least 50 ms give the 30 s limit.
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            // Each started service is created and given one start command. A service may start
            // another, which this inner loop also runs before done() is checked.
            while (true) {
                val intent = shadowOf(app).nextStartedService ?: break
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(intent.component!!.className) as Class<Service>
                Robolectric.buildService(cls, intent).create().startCommand(0, 1)
            }
            if (done()) return
            Thread.sleep(50)
        }
        error("timed out")
    }

    /**
     * startFlag picks the kind of check: these tests use 1001 for an automatic check and 1005 for
     * a manual one.
     */
    private fun check(flag: Int) {
        app.startService(Intent(app, UpdateService::class.java).putExtra("startFlag", flag))
    }

    /**
     * Reads the text line of the update notification, or null while none is shown.
     */
    private fun notificationText() =
        notifications.getNotification(UpdateNotifier.NOTIFICATION_ID)?.extras?.getCharSequence("android.text")?.toString()

    @Test
    fun timerCheckSavesTheUpdateAndAsksTheUser() {
        server.serve(policy = 2)
        // The last query is set 30 hours back, past the 24-hour interval, so the check is overdue.
        DownloadInfoManager.getPrefs(app).edit().putLong("key_query_last_time", Date().time - 30 * 3600_000L).apply()
        // the timer set for an overdue check (as at the app's start) fires at once, then every 24 h
        UpdateMonitor.getInstance(app).setTimerInterval(24)
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        // triggerAtTime equals the current elapsed time, and the interval is 24 × 3600000 =
        // 86400000 ms.
        assertEquals(Triple(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 24 * 3600_000L),
            Triple(alarm.type, alarm.triggerAtTime, alarm.interval))
        // Robolectric does not fire the alarm, so the test sends the timer broadcast itself.
        app.sendBroadcast(Intent(app, UpdateSelfReceiver::class.java).setAction(UpdateMonitor.timerAction))
        runUntil { shadowOf(app).peekNextStartedActivity() != null && notificationText() != null }
        // 1600 is the versionCode that serve() writes by default.
        assertEquals(1600, DownloadInfoManager.getUpdateInfo(app)!!.version)
        assertEquals(5, shadowOf(app).nextStartedActivity.getIntExtra("alert.extra.dialog", 0))
        assertEquals(app.getString(R.string.updateself_find_verison_update) + " " +
            app.getString(R.string.updateself_verison_name, "16.0.0"), notificationText())
    }

    @Test
    fun policiesDecideHowTheUserIsAsked() {
        server.serve(policy = 6) // silent only where the app may install quietly: here it asks (2)
        check(1001)
        runUntil { shadowOf(app).peekNextStartedActivity() != null && notificationText() != null }
        assertEquals(2, DownloadInfoManager.getUpdateInfo(app)!!.policy)

        server.serve(policy = 5) // silent: no notification, no dialog, downloads in the background
        // Clearing notifications, started activities and the last query time lets the second check
        // run again and be judged on its own.
        app.getSystemService(NotificationManager::class.java)!!.cancelAll()
        shadowOf(app).clearNextStartedActivities()
        DownloadInfoManager.getPrefs(app).edit().putLong("last_query_time", 0).apply()
        check(1001)
        runUntil { DownloadInfoManager.getDownloadInfo(app)?.mode == 2 }
        assertNull(notificationText())
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun manualCheckWithNoNewerVersionSaysSo() {
        // Serves version 1516, which the check must treat as not newer.
        server.serve(policy = 2, versionCode = 1516)
        check(1005)
        runUntil { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.updateself_no_new), ShadowToast.getTextOfLatestToast())
        // Nothing is saved when there is no newer version.
        assertNull(DownloadInfoManager.getUpdateInfo(app))
        // a later automatic check follows the auto_update setting again
        DownloadInfoManager.getPrefs(app).edit().putBoolean("auto_update", false)
            .putLong("last_query_time", 0).putLong("key_query_last_time", 0).apply()
        // With auto_update off, this automatic check runs (its query time gets set) but shows no
        // toast, so the count stays at the manual check's one.
        check(1001)
        runUntil { DownloadInfoManager.getPrefs(app).getLong("key_query_last_time", 0) != 0L }
        assertEquals(1, ShadowToast.shownToastCount())
    }

    /**
     * Runs an automatic check on Wi-Fi until the update is saved and a dialog was started, then
     * opens UpdateDialogActivity and presses OK. beforeOk runs just before the press.
     */
    private fun okInTheDialog(beforeOk: () -> Unit = {}) {
        wifi()
        check(1001)
        // nextStartedActivity consumes the dialog start, so later lookups see only newer
        // activities.
        runUntil { DownloadInfoManager.getUpdateInfo(app) != null && shadowOf(app).nextStartedActivity != null }
        val dialog = Robolectric.buildActivity(UpdateDialogActivity::class.java,
            Intent().putExtra("alert.extra.dialog", 5)).setup().get()
        beforeOk()
        dialog.okButton.performClick()
    }

    @Test
    fun okDownloadsChecksTheMd5AndInstalls() {
        server.serve(policy = 2)
        okInTheDialog()
        val installer = app.packageManager.packageInstaller
        runUntil { installer.allSessions.isNotEmpty() }
        val apk = File(server.dir, "files/levect-1600.apk")
        val info = DownloadInfoManager.getDownloadInfo(app)!!
        assertEquals(4, info.state)
        assertEquals(info.md5, DownloadInfoManager.getFileMd5(info.getApkFile(app).path))
        // The saved progress must equal the served file's full length.
        assertEquals(apk.length().toInt(), DownloadInfoManager.getSavedProgress(app))
        // the installer refuses: the install activity takes over
        runUntil { runCatching { shadowOf(installer).setSessionFails(installer.allSessions[0].sessionId) }.isSuccess }
        runUntil { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", shadowOf(app).nextStartedActivity.type)
        assertEquals(1, shadowOf(app).registeredReceivers.count { it.broadcastReceiver is HttpManager.ConnectivityReceiver })
        // the downloaded update offered again: its update button opens the installer
        Robolectric.buildActivity(UpdateCheckDialogActivity::class.java).setup().get()
            .findViewById<View>(R.id.update)!!.performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun downloadErrorEndsInItsMessage() {
        server.serve(policy = 2)
        // Moving the served file away before OK makes the download request fail.
        okInTheDialog { File(server.dir, "files/levect-1600.apk").renameTo(File(server.dir, "gone.apk")) }
        runUntil { notificationText() == app.getString(R.string.updateself_download_connect_error) }
        assertEquals(3, DownloadInfoManager.getDownloadInfo(app)!!.state)
    }
}
