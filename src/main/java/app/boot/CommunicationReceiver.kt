/*
 * Forwards app broadcasts to a callback, choosing the callback method by the intent's action
 * string. A null action or an action outside the list is logged and then ignored. Only the process
 * action carries data: its integer extra goes to onProcess.
 */
package app.boot

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.bytedance.msdk.base.a_2
import com.zm.lockscreen.ui.CommunicationHandler

/**
 * The handler passed in is kept as a CommunicationCallback, which is the only interface the
 * dispatch below uses.
 */
class CommunicationReceiver(callback: CommunicationHandler): BroadcastReceiver() {
    @JvmField
    val callback: CommunicationCallback = callback

    override fun onReceive(context: Context, intent: Intent) {
        a_2.D("${intent.action}", "CommunicationReceiver")
        intent.action?.let { action ->
            when (action) {
                "com.tallalix.lockscreen.levect.action_request_permission" -> callback.requestPermission()
                "com.tallalix.lockscreen.levect.action_append" -> callback.append()
                "com.tallalix.lockscreen.levect.action_updated" -> callback.updated()
                "com.tallalix.lockscreen.levect.action_refresh" -> callback.refresh()
                "com.tallalix.lockscreen.levect.action_process" -> {
                    // A missing "process" extra is delivered as 0.
                    callback.onProcess(intent.getIntExtra("process", 0))
                }
                "com.tallalix.lockscreen.levect.action_clear_data" -> callback.clearData()
                "com.tallalix.lockscreen.levect.action_clear_data_completed" -> callback.clearDataCompleted()
                "com.tallalix.lockscreen.levect.action_update_failed" -> callback.updateFailed()
            }
        }
    }

    companion object {
        const val VERSION = 0
    }
}
