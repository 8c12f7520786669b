/*
 * Robolectric tests of the lock screen tool panel, which shows tools in the order kept in
 * toolOrderStore; @Before resets that order to the default. The tests cover tapping tools, opening
 * the edit screen, saving an edited, dragged or custom order, and resetting it. panel() builds a
 * ToolPanel on a resumed lifecycle the test controls. idleUntil runs the main looper until the
 * panel's list matches, because order changes reach the list asynchronously.
 */
package com.tallalix.lockscreen.ui.tool

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.lockscreen.tool.ToolDragCallback
import app.lockscreen.tool.ToolIntentLauncher
import app.lockscreen.tool.ToolOrderResetter
import app.lockscreen.tool.ToolOrderSaver
import com.tallalix.lockscreen.levect.R
import databinding.ToolDialogBinding
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ToolTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The order the panel shows for a default ToolOrder().
     */
    private val known = listOf("key:FLASHLIGHT_TOGGLE", "key:CALCULATOR", "key:SOUNDRECORDER", "app_settings", "reminder",
        "key:CLOCK", "alipay_scan_code", "alipay_pay", "alipay_health_code", "wechat_scan_code")

    @Before
    fun defaultOrder() = runBlocking { app.toolOrderStore.updateData { ToolOrder() }; Unit }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // Throws IllegalStateException after 5 s.
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /**
     * Lays the view out at 1080×1920 so the RecyclerView binds holders that
     * findViewHolderForAdapterPosition can return.
     */
    private fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }

    // The registry holds its owner weakly: the test keeps it, as the page would.
    private lateinit var registry: LifecycleRegistry
    private val owner = LifecycleOwner { registry }

    private fun panel(): ToolPanel {
        registry = LifecycleRegistry(owner)
        // RESUMED, so observers added with this lifecycle receive updates at once.
        registry.currentState = Lifecycle.State.RESUMED
        val panel = ToolPanel(app, app, registry, ToolDialogBinding.inflate(LayoutInflater.from(app), null, false)) {}
        panel.binding.root.visibility = View.VISIBLE
        return panel
    }

    private fun ToolPanel.keys() = adapter.currentList.map { it.key }

    @Test
    fun toolTapLaunchesHostKeyActivityOrToast() {
        val launched = mutableListOf<String>()
        // The first callback collects the keys of tools the host handles; ToolIntentLauncher opens
        // the other tools.
        val items = ToolItem.ToolItemFactory.buildItems(app, { launched += it }, ToolIntentLauncher(panel()))
        val adapter = ToolAdapter { false }
        val row = RecyclerView(Robolectric.buildActivity(android.app.Activity::class.java).setup().get()).apply {
            layoutManager = LinearLayoutManager(app, LinearLayoutManager.HORIZONTAL, false)
            this.adapter = adapter
        }
        adapter.submitList(listOf("key:CLOCK", "key:FLASHLIGHT_TOGGLE", "app_settings", "alipay_pay").map { items[it]!! })
        (row.context as android.app.Activity).setContentView(row)
        // Waits until all four rows are laid out, so tap can find each holder.
        idleUntil { adapter.videoItem != null && row.childCount == 4 }
        // Taps the icon of the holder at position i and returns its binding for further checks.
        fun tap(i: Int) = (row.findViewHolderForAdapterPosition(i) as ToolAdapter.ToolViewHolder).binding.also { it.icon.performClick() }

        tap(0)
        val flashlight = tap(1).svgaIcon
        assertEquals(listOf("key:CLOCK", "key:FLASHLIGHT_TOGGLE"), launched)
        assertEquals(View.VISIBLE, flashlight.visibility)
        assertEquals(2, flashlight.loops)
        // Idles 300 ms before checking that the flashlight item is marked animated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(items["key:FLASHLIGHT_TOGGLE"]!!.animated)

        tap(2)
        assertEquals("com.zm.lockscreen.ui.permission.market.ActivitySetting2",
            shadowOf(app).nextStartedActivity.component!!.className)

        // With checkActivities on, starting an intent that no activity resolves fails, so the last
        // tap must end in the toast.
        shadowOf(app).checkActivities(true)
        tap(3)
        assertEquals("启动失败，未安装支付宝", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun panelEditOpensToolEditActivityWithEveryTool() {
        val panel = panel()
        idleUntil { panel.keys() == known }
        panel.binding.edit.performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ToolEditActivity::class.java.name, started.component!!.className)
        // Every known tool is passed to the edit screen, each marked as shown.
        val tools = started.getParcelableArrayListExtra<ToolItemDisplay>("editTools")!!
        assertEquals(known.sorted(), tools.map { it.key }.sorted())
        assertTrue(tools.all { it.shown })
    }

    @Test
    fun editScreenSaveIsTheOrderThePanelShowsNext() {
        val panel = panel()
        idleUntil { panel.keys() == known }
        panel.binding.edit.performClick()
        val activity = Robolectric.buildActivity(ToolEditActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val rows = activity.findViewById<LinearLayout>(R.id.tool_rows)!!
        idleUntil { rows.childCount == known.size }
        fun row(i: Int) = rows.getChildAt(i) as LinearLayout
        (row(5).getChildAt(1) as CheckBox).isChecked = false // key:CLOCK
        (row(1).getChildAt(2) as Button).performClick() // key:CALCULATOR up
        activity.findViewById<Button>(R.id.tool_save)!!.performClick()
        idleUntil { activity.isFinishing }
        // Calculator moves above flashlight and clock is dropped: CALCULATOR, FLASHLIGHT_TOGGLE,
        // SOUNDRECORDER, app_settings, reminder, then the four remaining keys.
        val expected = listOf("key:CALCULATOR", "key:FLASHLIGHT_TOGGLE") + known.drop(2) - "key:CLOCK"
        idleUntil { panel.keys() == expected }
    }

    @Test
    fun savedOrderShowsAndResetBringsBackTheDefault() {
        val panel = panel()
        // search is not a known tool, so the panel shows only reminder and key:CLOCK, in the saved
        // order.
        runBlocking { ToolOrderSaver(panel, listOf("reminder", "search", "key:CLOCK")).save() }
        idleUntil { panel.keys() == listOf("reminder", "key:CLOCK") }
        runBlocking { ToolOrderResetter(panel).reset() }
        idleUntil { panel.keys() == known }
    }

    @Test
    fun closeKeepsTheDraggedOrderAndResetRestoresTheDefault() {
        val panel = panel()
        idleUntil { panel.keys() == known }
        layout(panel.binding.root)
        val list = panel.binding.toolList
        // Moving position 0 onto 1 swaps the first two tools.
        ToolDragCallback(panel).onMove(list, list.findViewHolderForAdapterPosition(0)!!, list.findViewHolderForAdapterPosition(1)!!)
        val dragged = listOf(known[1], known[0]) + known.drop(2)
        idleUntil { panel.keys() == dragged }
        // Close hides the panel and must write the dragged order to toolOrderStore.
        panel.binding.close.performClick()
        assertEquals(View.GONE, panel.binding.root.visibility)
        idleUntil { runBlocking { app.toolOrderStore.data.first().list } == dragged && panel.keys() == dragged }
        panel.binding.reset.performClick()
        // Reset stores the default ToolOrder and the panel returns to the known order.
        idleUntil { runBlocking { app.toolOrderStore.data.first() } == ToolOrder() && panel.keys() == known }
    }
}
