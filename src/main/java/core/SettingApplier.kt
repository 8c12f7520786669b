package core

import android.content.ComponentName
import android.content.Context
import android.content.Intent

object SettingApplier {
    /** Asks the data service to schedule or cancel the periodic pictorial update for the stored setting. */
    fun applySetting(ctx: Context) {
        ctx.startService(Intent("com.tallalix.lockscreen.levect.check_auto_update").apply {
            component = ComponentName("com.tallalix.lockscreen.levect", "com.zm.lockscreen.DataRequestService")
            `package` = "com.tallalix.lockscreen.levect"
        })
    }
}
