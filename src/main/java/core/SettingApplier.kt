/*
 * Sends one startService intent to DataRequestService with no extras, naming both package and
 * component so that no other service can match it.
 */
package core

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.zm.lockscreen.DataRequestService

object SettingApplier {
    /** Asks the data service to schedule or cancel the periodic pictorial update for the stored setting. */
    fun applySetting(ctx: Context) {
        ctx.startService(Intent("com.tallalix.lockscreen.levect.check_auto_update").apply {
            component = ComponentName("com.tallalix.lockscreen.levect", DataRequestService::class.java.canonicalName)
            `package` = "com.tallalix.lockscreen.levect"
        })
    }
}
