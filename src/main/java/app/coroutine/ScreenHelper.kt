/*
 * Reads the screen's interactive state from PowerManager and passes it, in a message, to a_2.E.
 */
package app.coroutine

import android.content.Context
import android.os.PowerManager
import com.bytedance.msdk.base.a_2

object ScreenHelper {
    /** Lets the screen go dark when it is still on: an app cannot turn it off itself, so it only logs the request. */
    fun lock(context: Context) {
        val power = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Only isInteractive is read here; no PowerManager call changes the screen state.
        a_2.E("lock screen, interactive " + power.isInteractive)
    }
}
