/*
 * Drives DataRequestService end to end under Robolectric. Each test starts the service with one
 * intent action while ContentServerRule runs the content server, then waits on what the service
 * produces: its broadcasts, the magazine file on external storage, WorkManager state, data stores
 * or notifications. A receiver registered in setUp records each broadcast as its short suffix, so
 * tests compare plain lists such as refresh, updated. Consent is written to the privacy data store
 * before each start, because the consent test expects a declined user to get no broadcasts at all.
 */
package com.zm.lockscreen

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.os.Looper
import androidx.work.WorkInfo
import com.liulishuo.okdownload.OkDownload
import com.zm.downloadmanager.db.DownLoadDb
import com.tallalix.lockscreen.levect.R
import androidx.work.WorkManager
import app.lockscreen.data.dataStoreReportList
import com.zm.lockscreen.model.response.pictorials.ads.Report
import com.zm.lockscreen.model.setting.privacyDataStore
import com.zm.lockscreen.model.setting.settingDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.protobuf.ProtoBuf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DataRequestServiceTest {
    @get:Rule val server = ContentServerRule()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Short action names in arrival order. It is filled on the main thread when the looper is
     * idled, so it is only read after waitFor or an explicit idle.
     */
    private val actions = mutableListOf<String>()
    private val magazine = File(Environment.getExternalStorageDirectory(), ".magazine/magazine2.ds")

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val filter = IntentFilter()
        // Registers the full action prefix plus each suffix, and the receiver strips the prefix
        // back off, leaving e.g. updated.
        listOf("refresh", "append", "process", "updated", "update_failed", "clear_data", "clear_data_completed")
            .forEach { filter.addAction("com.tallalix.lockscreen.levect.action_$it") }
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                actions.add(intent.action!!.substringAfter("action_"))
            }
        }, filter)
    }

    /**
     * Replaces only the isAgree flag of the stored privacy record and blocks until the write
     * returns, so the service sees it when it starts.
     */
    private fun agree(agreed: Boolean = true) =
        runBlocking { app.privacyDataStore.updateData { it.copy(isAgree = agreed) } }

    /**
     * Builds a fresh service instance on every call and delivers the intent as start id 1. The
     * action is the package-style prefix plus the given name, and extras lets a test add intent
     * extras first.
     */
    private fun start(action: String, extras: Intent.() -> Unit = {}) {
        val intent = Intent("com.tallalix.lockscreen.levect.$action").apply(extras)
        Robolectric.buildService(DataRequestService::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * Alternates idling the main looper, which runs posted broadcasts and callbacks, with 100 ms
     * real sleeps for background work. It gives up after 300 rounds, about 30 seconds, and reports
     * the broadcasts seen so far.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(100)
        }
        error("timed out; broadcasts: $actions")
    }

    @Test
    fun dataRequestWritesTheServedMagazineAndItsPictures() {
        agree()
        start("data.request")
        waitFor { "updated" in actions || "update_failed" in actions }
        // Progress broadcasts may repeat, so they are filtered out before checking that exactly
        // one refresh and then one updated arrived.
        assertEquals(listOf("refresh", "updated"), actions.filter { it != "process" })
        // indexOf finds the first process broadcast, which must come before refresh.
        assertTrue(actions.indexOf("process") < actions.indexOf("refresh"))
        val saved = ProtoBuf.decodeFromByteArray(Magazines.serializer(), magazine.readBytes())
        assertEquals(listOf("pic-001", "pic-002", "pic-003", "pic-004", "pic-005"), saved.pictorials.map { it.id })
        assertEquals(listOf("com.example.demo.notes"), saved.pictorialAds.map { it.`package` })
        // After the download, the first item's backgroundUrl names a local file with content.
        assertTrue(saved.pictorials[0].pictorials[0].backgroundUrl.let { File(it).length() > 0 })
        assertTrue(saved.picturePaths.values.all { File(it).exists() })
    }

    @Test
    fun aPictorialWhoseImageTheServerRefusesIsLeftOut() {
        agree()
        // The rule copied the fixtures into target/content-data just before this test, so deleting
        // one image there affects only this run. pic-003 is expected to drop out while the rest
        // are kept.
        File("target/content-data/files/img/pic-forest.png").delete()
        start("data.request")
        waitFor { "updated" in actions || "update_failed" in actions }
        val saved = ProtoBuf.decodeFromByteArray(Magazines.serializer(), magazine.readBytes())
        assertEquals(listOf("pic-001", "pic-002", "pic-004", "pic-005"), saved.pictorials.map { it.id })
    }

    @Test
    fun dataRequestFailsWhenTheServerIsDown() {
        agree()
        // Points the service at a local port where no server is expected. The rule sets the
        // property again before the next test.
        System.setProperty("content.server.url", "http://127.0.0.1:9")
        start("data.request")
        waitFor { "update_failed" in actions }
        assertFalse(magazine.exists())
    }

    @Test
    fun dataClearRemovesTheCache() {
        agree()
        // Gives the cache folder and the magazine placeholder contents, so the clear has something
        // to delete.
        File(magazine.parentFile, "picture").mkdirs()
        File(magazine.parentFile, "picture/img_1").writeText("x")
        magazine.writeText("x")
        start("data.clear")
        waitFor { "clear_data_completed" in actions }
        // The whole list is compared, so the clear must send no refresh or progress broadcasts.
        assertEquals(listOf("clear_data", "clear_data_completed"), actions)
        assertFalse(magazine.exists())
        assertFalse(File(magazine.parentFile, "picture/img_1").exists())
    }

    @Test
    fun checkAutoUpdateFollowsTheSetting() {
        agree()
        val work = WorkManager.getInstance(app)
        // State of the first work item under the unique name, or null before anything is enqueued.
        fun state() = work.getWorkInfosForUniqueWork("updateMagazinePeriod").get().firstOrNull()?.state
        runBlocking { app.settingDataStore.updateData { it.copy(autoUpdateDrawable = true) } }
        start("check_auto_update")
        waitFor { state() == WorkInfo.State.ENQUEUED }
        // The service is not started again, so the test expects the setting change by itself to
        // lead to cancellation.
        runBlocking { app.settingDataStore.updateData { it.copy(autoUpdateDrawable = false) } }
        waitFor { state() == WorkInfo.State.CANCELLED }
    }

    @Test
    fun adsReportIsStoredAndPosted() {
        agree()
        val report = Report(adType = 1, appId = "demo-notes-001", pkgName = "com.example.demo.notes")
        // The report is sent both as separate fields and as the whole Report object under
        // report_data.
        start("action.ads.report") {
            putExtra("report_type", "report_show")
            putExtra("report_pkg", report.pkgName)
            putExtra("report_appid", report.appId)
            putExtra("report_data", report)
        }
        // The test expects the content server to log posted reports to this file in its data
        // folder. The wait ends once a reportExposure entry appears.
        val log = File("target/content-data/reports.log")
        waitFor { log.exists() && log.readText().contains("reportExposure") }
        // The stored report list holds the appId, so the report was kept locally as well as
        // posted.
        val stored = runBlocking { app.dataStoreReportList.data.first() }.data
        assertEquals(listOf("demo-notes-001"), stored.map { it.appId })
    }

    @Test
    fun withoutConsentNothingHappens() {
        agree(false)
        start("data.request")
        start("data.clear")
        // No broadcast is awaited here, so a fixed 1.5 s sleep gives the service time to act
        // before the looper is drained and the list is checked to be empty.
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), actions)
    }

    /** Downloads a served APK through the service and hands it the completion, as the download machinery does. */
    private fun downloadAndComplete(apk: String, md5: String): List<Notification> {
        // Registers stats for the root path (1000 blocks, all free and available) for any StatFs
        // query made during the download.
        ShadowStatFs.registerStats("/", 1000, 1000, 1000)
        // Through reflection, installs a new OkDownload built on this application and sets
        // DownLoadDb's cached factory instance to null, so download state held from an earlier
        // test's application is not used.
        OkDownload::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, OkDownload.Builder(app).build())
        DownLoadDb.DatabaseFactory::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        agree()
        start("action.download.apk") {
            putExtra("apk", "${server.url}/files/apk/$apk"); putExtra("name", "Demo"); putExtra("developer", "Dev")
            putExtra("apkMd5", md5); putExtra("pkg", "com.example.demo"); putExtra("appId", "demo-1")
        }
        var completed: Intent? = null
        waitFor {
            // nextStartedService pops one intent per call, so unrelated starts are dropped. The
            // first intent whose action ends with apk.completed is kept by the elvis operator.
            completed = completed ?: shadowOf(app).nextStartedService?.takeIf { it.action!!.endsWith("apk.completed") }
            completed != null
        }
        // Delivers the completion intent to a new service instance as start id 2.
        Robolectric.buildService(DataRequestService::class.java, completed).create().startCommand(0, 2)
        // The notification id is the completion's download id converted to Int. A missing extra
        // gives 0.
        val id = completed!!.getLongExtra("completeDownloadId", 0).toInt()
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Waits for either final outcome text and leaves the caller to check which one appeared.
        waitFor { manager.getNotification(id)?.extras?.getCharSequence(Notification.EXTRA_TEXT) in
            listOf(app.getString(R.string.download_complete), app.getString(R.string.download_checkout_failed)) }
        return listOf(manager.getNotification(id))
    }

    @Test
    fun downloadedApkWithItsMd5GetsTheInstallNotification() {
        val notification = downloadAndComplete("ad-notes-3.apk", "750c1d7e7c3aab0aea27b89a23fbd1c4").single()
        assertEquals(app.getString(R.string.download_complete), notification.extras.getCharSequence(Notification.EXTRA_TEXT))
        // The content intent's saved intent is the install target: EmptyActivity, with the
        // downloaded .apk path in its file extra.
        val install = shadowOf(notification.contentIntent).savedIntent
        assertEquals(EmptyActivity::class.java.name, install.component!!.className)
        assertTrue(install.getStringExtra("file")!!.endsWith(".apk"))
    }

    @Test
    fun downloadedApkWithAnotherMd5GetsTheCheckFailedNotification() {
        // Here the checksum check is expected to fail. The resulting notification carries no
        // content intent.
        val notification = downloadAndComplete("ad-weather-7.apk", "0".repeat(32)).single()
        assertEquals(app.getString(R.string.download_checkout_failed), notification.extras.getCharSequence(Notification.EXTRA_TEXT))
        assertEquals(null, notification.contentIntent)
    }

    @Test
    fun retryingAMissingTaskToastsThatItIsInvalid() {
        agree()
        // The test treats 12345 as an id with no stored task, so the retry is expected to answer
        // with the invalid-task toast.
        start("action.download.apk.try_again") { putExtra("key_task_id", 12345) }
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.task_already_invalid), ShadowToast.getTextOfLatestToast())
    }
}
