/*
 * Holds device identifiers in mutable fields that start as null and are set elsewhere. It also
 * offers a runtime-permission check and formats the wlan0 hardware address.
 */
package app.download

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import java.net.NetworkInterface

/** Device identifiers, read once and kept for the request headers. */
object DeviceIds {
    var androidId: String? = null
    var imei: String? = null
    var oaid: String? = null

    /**
     * Granted only when checkSelfPermission returns PERMISSION_GRANTED; a denied permission or one
     * not declared reads as false.
     */
    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** The wlan0 hardware address, "02:00:00:00:00:00" when it has none. */
    fun getMacAddress(): String {
        // A missing wlan0 interface and an interface without a hardware address both fall back to
        // the fixed address.
        val address = NetworkInterface.getByName("wlan0")?.hardwareAddress ?: return "02:00:00:00:00:00"
        // Each byte becomes two lower-case hex digits, with negative bytes printed unsigned.
        // Example: bytes 2, 0, -1 give "02:00:ff".
        return address.joinToString(":") { "%02x".format(it) }
    }
}
