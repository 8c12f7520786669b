/*
 * Logs each dumped line and updates the shared boolean from any privateFlags value found in it.
 */
package settings

import android.util.Printer
import com.bytedance.msdk.base.a_2
import kotlin.jvm.internal.Ref

class LockedFlagPrinter(private val lockedFlag: Ref.BooleanRef) : Printer {
    override fun println(x: String) {
        a_2.D(x, "MagazineLock")
        @Suppress("SpellCheckingInspection")
        val match = Regex("""privateFlags=0x([a-fA-F\d]+)""").find(x)
        // The lowest bit of the dumped privateFlags decides the flag
        match?.let { m ->
            val hex = checkNotNull(m.groups[1]).value
            // For example, 0x2001 parses to 8193, which has bit 0 set, so the flag becomes true.
            val privateFlags = hex.toInt(16)
            // Lines without a match leave the flag unchanged.
            lockedFlag.element = (privateFlags and 1) == 1
        }
    }
}
