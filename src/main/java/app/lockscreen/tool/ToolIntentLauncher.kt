package app.lockscreen.tool

import android.content.Intent
import com.bytedance.msdk.base.a_2
import com.tallalix.lockscreen.ui.tool.ToolPanel

class ToolIntentLauncher(private val helper: ToolPanel) : (Intent, String) -> Unit {
    override fun invoke(intent: Intent, errMsg: String) {
        // Any launch exception is caught and errMsg passed to a_2.showToast instead.
        try {
            helper.context.startActivity(intent)
        } catch (_: Exception) {
            a_2.showToast(helper.context, errMsg)
        }
    }
}
