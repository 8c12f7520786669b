/*
 * Robolectric tests that analytics events reach the event service. One test stores privacy
 * consent, starts an activity and waits for MobclickAgent to record event 14 with the activity's
 * class name. The other checks that each EventReporter call form starts UmengMaiDianService with
 * type 1 and carries the event id and data as extras.
 */
package app.boot

import android.app.Activity
import android.os.Looper
import com.umeng.analytics.MobclickAgent
import com.zm.lockscreen.maidian.UmengMaiDianService
import com.zm.lockscreen.model.setting.Privacy
import com.zm.lockscreen.model.setting.privacyDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventReportTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun activityResumeRecordsEvent14WithTheClassName() {
        // Consent is stored before the recorded list is cleared, so only events from this activity
        // count.
        runBlocking { app.privacyDataStore.updateData { Privacy(isAgree = true) } }
        MobclickAgent.recorded.clear()
        Robolectric.buildActivity(Activity::class.java).setup()
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to 5 s. The event travels through a started service that Robolectric never
        // runs by itself, so each round runs that service and the main looper.
        while (MobclickAgent.recorded.none { it[0] == "14" } && System.currentTimeMillis() < deadline) {
            // The system's part: run the services the app started.
            shadowOf(app).nextStartedService?.let {
                Robolectric.buildService(UmengMaiDianService::class.java, it).create().startCommand(0, 1)
            }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // single() also fails when more than one event was recorded.
        assertEquals(listOf("14", Activity::class.java.name), MobclickAgent.recorded.single().toList())
    }

    @Test
    fun everyReporterFormSendsItsReport() {
        EventReporter(app).report("13", "ad")
        EventReporter(app, "5", "p1")
        // EventReporter also serves as a coroutine block; join waits for it to run on
        // Dispatchers.Default.
        runBlocking { GlobalScope.launch(Dispatchers.Default, block = EventReporter(app, "12", "3")).join() }
        // Drains every service start in order; the sequence ends when nextStartedService returns
        // null.
        val sent = generateSequence { shadowOf(app).nextStartedService }.toList()
        assertEquals(listOf("13" to "ad", "5" to "p1", "12" to "3"), sent.map { it.getStringExtra("event_id") to it.getStringExtra("data") })
        assertTrue(sent.all { it.component!!.className == UmengMaiDianService::class.java.name && it.getIntExtra("type", 0) == 1 })
    }
}
