/*
 * Wraps UMConfigure.getOaid. The OAID arrives later through the listener, not as a return value.
 */
package oaid

import android.content.Context
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.listener.OnGetOaidListener

object OaidConfig {
    /** Asks for the device's OAID; the listener gets it. */
    fun request(context: Context, listener: OnGetOaidListener) {
        UMConfigure.getOaid(context, listener)
    }
}
