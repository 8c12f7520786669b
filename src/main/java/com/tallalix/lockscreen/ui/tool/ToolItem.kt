/*
 * Defines the tool entries used by both tool adapters. Each ToolItem pairs a key with an icon, a
 * label and a launch action, and runs that action when clicked. ToolItemFactory supplies the
 * default key order and builds a key-to-item map. Each action in that map either hands its key to
 * a launch callback, starts an activity itself, or builds an intent and passes it with a failure
 * message to a startIntent callback. DIFF_CALLBACK drives list updates in both adapters.
 */
package com.tallalix.lockscreen.ui.tool

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.CalendarContract
import android.view.View
import androidx.recyclerview.widget.DiffUtil
import com.bytedance.msdk.base.a_2
import com.tallalix.lockscreen.levect.R

/**
 * Implements View.OnClickListener so an item can be a click target directly; onClick ignores the
 * view and just runs onLaunch.
 */
class ToolItem(
    val key: String,
    val iconRes: Int,
    val label: String,
    val onLaunch: () -> Unit
) :
    View.OnClickListener {
    /**
     * Read by ToolAdapter to show the SVGA layer on the flashlight cell; it is false by default,
     * so the layer stays hidden until it is set.
     */
    var animated: Boolean = false
    override fun onClick(view: View?) {
        onLaunch()
    }

    object ToolItemFactory {
        /**
         * Thirteen keys in display order, used as ToolOrder's default; wechat_pay,
         * wechat_health_code and search have no entry in the buildItems map, so a lookup by them
         * returns null.
         */
        fun defaultKeys(): List<String> {
            return listOf(
                "key:FLASHLIGHT_TOGGLE", "key:CALCULATOR", "key:SOUNDRECORDER",
                "app_settings", "reminder", "key:CLOCK",
                "alipay_scan_code", "alipay_pay", "alipay_health_code",
                "wechat_scan_code", "wechat_pay", "wechat_health_code",
                "search"
            )
        }

        /**
         * The lambdas capture context and the two callbacks and run only when an item is launched.
         * The four keys starting with key: only pass their own key to launch. app_settings starts
         * its activity directly, so it gets no failure message. The rest pass an intent and a
         * message to startIntent.
         */
        fun buildItems(
            context: Context,
            launch: (String) -> Unit,
            startIntent: (Intent, String) -> Unit
        ): Map<String, ToolItem> =
            mapOf(
                ToolItem(
                    key = "key:CLOCK",
                    iconRes = R.mipmap.ic_stopwatch,
                    label = "计时器",
                    onLaunch = { launch("key:CLOCK") }
                ).toPair(),
                ToolItem(
                    "key:SOUNDRECORDER",
                    R.mipmap.ic_recorder,
                    "录音机",
                    { launch("key:SOUNDRECORDER") }).toPair(),
                ToolItem(
                    "key:FLASHLIGHT_TOGGLE",
                    R.mipmap.ic_flashlight,
                    "手电筒",
                    { launch("key:FLASHLIGHT_TOGGLE") }).toPair(),
                ToolItem(
                    "key:CALCULATOR",
                    R.mipmap.ic_computer,
                    "计算器",
                    { launch("key:CALCULATOR") }).toPair(),
                ToolItem(
                    "app_settings",
                    R.mipmap.ic_app_setting,
                    "应用设置",
                    onLaunch = {
                        val intent = Intent().setClassName(context, "com.zm.lockscreen.ui.permission.market.ActivitySetting2")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    }).toPair(),
                ToolItem(
                    "reminder",
                    R.mipmap.ic_reminder,
                    "添加提醒",
                    onLaunch = {
                        val event = Intent(Intent.ACTION_INSERT).apply {
                            // If no activity resolves this ACTION_INSERT, the intent from
                            // a_2.marketIntent("com.tallalix.zmcalendar") is passed to startIntent instead.
                            data = CalendarContract.Events.CONTENT_URI

                            putExtra("availability", 0)
                            // These extras travel only with the insert intent; when the fallback
                            // intent is chosen below, they are not carried over.
                            putExtra("show_module", "schedule_module")
                        }.apply {
                            // Assigning flags replaces any set before, leaving NEW_TASK as the
                            // only flag.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }

                        val executable =
                            event.takeIf { it.resolveActivity(context.packageManager) != null }
                                ?: a_2.marketIntent("com.tallalix.zmcalendar")
                        startIntent(executable, "启动失败，未发现支持该功能的日历程序")
                    }).toPair(),
                ToolItem(
                    "alipay_scan_code",
                    R.mipmap.alipay_scan_code,
                    "支付宝扫码",
                    onLaunch = {
                        val alipayIntent = Intent(Intent.ACTION_VIEW).apply {
                            // The scan, pay and health-code tools differ only in this URI. The
                            // rest of the flow through a_2.newTaskIntent and startIntent is the same.
                            data = Uri.parse("alipayqr://platformapi/startapp?saId=10000007")
                        }
                        val executable = a_2.newTaskIntent(
                            context,
                            alipayIntent
                        )
                        startIntent(executable, "启动失败，未安装支付宝")
                    }).toPair(),
                ToolItem(
                    "alipay_pay",
                    R.mipmap.alipay_pay,
                    "支付宝支付码",
                    onLaunch = {
                        val alipayIntent = Intent(Intent.ACTION_VIEW).apply {
                            data =
                                Uri.parse("alipayqr://platformapi/startapp?saId=20000056")
                        }
                        val executable = a_2.newTaskIntent(
                            context,
                            alipayIntent
                        )
                        startIntent(executable, "启动失败，未安装支付宝")
                    }).toPair(),
                ToolItem(
                    "alipay_health_code",
                    R.mipmap.alipay_health_code,
                    "支付宝健康码",
                    onLaunch = {
                        val alipayIntent = Intent(Intent.ACTION_VIEW).apply {
                            // Unlike the two entries above, this URI uses the alipays scheme and
                            // an appId parameter instead of saId.
                            data =
                                Uri.parse("alipays://platformapi/startapp?appId=2021001139676873")
                        }
                        val executable = a_2.newTaskIntent(
                            context,
                            alipayIntent
                        )
                        startIntent(executable, "启动失败，未安装支付宝")
                    }).toPair(),
                ToolItem(
                    "wechat_scan_code",
                    R.mipmap.wechat_scan_code,
                    "微信扫码",
                    onLaunch = {
                        try {
                            // The package's launch intent is used only when a_2.isInstalled returns true for
                            // it. Otherwise the intent from a_2.marketIntent is used.
                            val executable = if (a_2.isInstalled(
                                    context,
                                    "com.tencent.mm"
                                )
                            ) {
                                // Returns null when the package has no launcher activity; the !!
                                // then throws and the catch below takes over.
                                context.packageManager.getLaunchIntentForPackage(
                                    "com.tencent.mm"
                                )!!.apply {
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    putExtra("LauncherUI.From.Scaner.Shortcut", true)
                                }
                            } else {
                                a_2.marketIntent("com.tencent.mm")
                            }
                            startIntent(executable, "启动失败，未安装微信")
                        } catch (e: Exception) {
                            // Reached on any exception in the try, including one thrown by
                            // startIntent itself, so startIntent may run twice; this fallback
                            // intent's action is the package name.
                            val executable = Intent("com.tencent.mm")
                            startIntent(executable, "启动失败，未安装微信")
                        }
                    }).toPair()
            )
    }

    /**
     * Keys each map entry by the item's own key, so the map key and the item key always match.
     */
    fun toPair(): Pair<String, ToolItem> = key to this


    class ToolItemDiffCallback : DiffUtil.ItemCallback<ToolItem>() {
        override fun areItemsTheSame(oldItem: ToolItem, newItem: ToolItem): Boolean {
            // ToolItem does not override equals, so this checks identity. A freshly built item
            // with the same key counts as a different item, which gives a remove and an insert
            // rather than a change.
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: ToolItem, newItem: ToolItem): Boolean {
            // Only the icon counts; a changed label, action or animated flag alone does not cause
            // a rebind.
            return oldItem.iconRes == newItem.iconRes
        }
    }

    companion object {
        /**
         * One shared instance, passed to both ToolAdapter and ToolLabelAdapter.
         */
        val DIFF_CALLBACK = ToolItemDiffCallback()
    }
}
