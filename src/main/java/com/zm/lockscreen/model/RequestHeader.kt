/*
 * Builds the header sent with requests: a JSON-serializable snapshot of device identifiers, build
 * info and fixed app version values. create gathers identifiers from a context and caches Android
 * ID and IMEI in DeviceIds, so later calls skip those lookups. The chip ID comes from the
 * readChipId default, which runs each time a header is built without one. readChipId tries sources
 * in a fixed order (a rid read by shell or binder depending on SDK level, then the SoC serial,
 * efuse dumps, cpuinfo and an efuse uid) and keeps the first non-empty result; failures are caught
 * and give an empty string.
 */
package com.zm.lockscreen.model

import android.Manifest
import android.content.Context
import android.os.Build
import android.os.IBinder
import android.os.Parcel
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.annotation.Keep

import app.boot.AppConfig
import app.download.DeviceIds
import app.download.DeviceUtil
import com.bytedance.msdk.base.a_2
import com.umeng.commonsdk.UMConfigure
import java.io.IOException
import java.io.InputStream
import java.net.SocketException
import oaid.OaidConfig
import system.SystemProperties
import com.squareup.moshi.JsonClass

/**
 * Moshi generates the adapter for this class, and Keep stops code shrinking from removing or
 * renaming it.
 */
@Keep
@JsonClass(generateAdapter = true)
class RequestHeader(
    val androidId: String,
    val imei: String,
    val mac: String,
    val oaid: String,
    val channel_no: String,
    val customer_br: String,
    val customer_no: String,
    val manufacture: String = Build.MANUFACTURER,
    val model: String = Build.MODEL,
    val sdkVersionCode: Int = Build.VERSION.SDK_INT,
    val timestamp: Long = System.currentTimeMillis(),
    val clientPackage: String = "com.example.lockscreen.app",
    val versionCode: Int = 1516,
    val versionName: String = "15.1.13_2",
    val chipId: String = readChipId()
) {
    companion object {

        /**
         * Fills the seven identifier fields and leaves the rest to their defaults, so manufacture,
         * model, SDK level, timestamp and chip ID are taken at construction time; any identifier
         * that comes back null is passed as an empty string.
         */
        fun create(context: Context): RequestHeader {
            // Android ID is looked up once and cached in DeviceIds; an empty cached value triggers
            // a fresh lookup.
            if (TextUtils.isEmpty(DeviceIds.androidId)) {
                DeviceIds.androidId =
                    Settings.Secure.getString(
                        context.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
            }
            val androidId = DeviceIds.androidId

            if (TextUtils.isEmpty(DeviceIds.imei)) {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // Without READ_PHONE_STATE the cached IMEI becomes an empty string, so a later
                // call made with the permission still retries, because isEmpty treats it as
                // missing.
                val imeiString: String? =
                    if (DeviceIds.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                        tm.deviceId
                    } else {
                        ""
                    }
                DeviceIds.imei = imeiString
            }
            val imei = DeviceIds.imei

            // MAC is not cached and is read only when both location permissions are granted; a
            // missing permission or a SocketException falls back to the fixed placeholder address.
            val mac =
                if (DeviceIds.hasPermission(
                        context,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) && DeviceIds.hasPermission(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    try {
                        DeviceIds.getMacAddress()
                    } catch (e: SocketException) {
                        e.printStackTrace()
                        "02:00:00:00:00:00"
                    }
                } else {
                    "02:00:00:00:00:00"
                }

            // Starts an OAID request through a path chosen by SDK level; any exception is printed
            // and ignored, so header creation does not fail here.
            try {
                a_2.D("request mOaid=${DeviceIds.oaid}", "appsid")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    OaidConfig.request(AppConfig.context, a_2())
                } else {
                    UMConfigure.getOaid(context, a_2())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Uses whatever DeviceIds.oaid holds when the request call returns, which may still be
            // null and then becomes an empty string below.
            val oaid = DeviceIds.oaid

            // Channel and customer values are read from vendor system properties.
            val channel = SystemProperties.get(context, "ro.build.freemeos_channel_no")
            val customerBr = SystemProperties.get(context, "ro.build.freemeos_customer_br")
            val customerNo = SystemProperties.get(context, "ro.build.freemeos_customer_no")

            return RequestHeader(
                androidId ?: "",
                imei ?: "",
                mac ?: "",
                oaid ?: "",
                channel,
                customerBr,
                customerNo
            )
        }

        // Tries several device sources in turn until one yields a chip identifier
        private fun readChipId(): String {
            // Below P the rid is read with a shell command; from P on it is requested from a named
            // binder service, and a missing service gives an empty string so the fallbacks run.
            var ridCode = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                readRidFromShell()
            } else {
                val binder: IBinder? = getFttBinder()
                if (binder == null) "" else {
                    readRidFromBinder(binder)
                }
            }
            if (TextUtils.isEmpty(ridCode)) {
                ridCode = readSerialNumber()
            }
            if (TextUtils.isEmpty(ridCode)) {
                ridCode = readEfuseChip()
            }
            return ridCode
        }

        /**
         * Runs cat on proc/rid and returns its bytes hex-encoded; a non-zero exit status, an
         * exception or a read error returns an empty string.
         */
        private fun readRidFromShell(): String {
            var inputStream: InputStream? = null
            try {
                val process =
                    Runtime.getRuntime().exec("cat proc/rid")
                if (process.waitFor() != 0) {
                    return ""
                }
                inputStream = process.inputStream
                // The buffer is sized by available() after the process has exited, so the output
                // is expected to be buffered already; a zero count leaves the buffer empty.
                val bytes = ByteArray(inputStream.available())
                try {
                    inputStream.read(bytes)
                    return DeviceUtil.bytesToHex(bytes)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    inputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            return ""
        }

        /**
         * Looks up FttService through reflection on the hidden ServiceManager class; any
         * reflective failure is swallowed and null is returned.
         */
        private fun getFttBinder(): IBinder? {
            var binder: IBinder? = null
            try {
                val serviceManager = Class.forName("android.os.ServiceManager")
                val service = serviceManager.newInstance()
                binder = serviceManager.getMethod(
                    "getService",
                    String::class.java
                ).invoke(service, "FttService") as IBinder?
            } catch (ignored: Exception) {
            }

            return binder
        }

        /**
         * Sends the rid command string in a transaction with code 3 and concatenates the hex of
         * each length-prefixed chunk in the reply; a throwable stops the loop and keeps the data
         * collected so far, and both parcels are recycled in every case.
         */
        private fun readRidFromBinder(binder: IBinder): String {
            var data = ""
            val dataParcel = Parcel.obtain()
            val replyParcel = Parcel.obtain()
            try {
                dataParcel.writeString("cat proc/rid")
                if (binder.transact(3, dataParcel, replyParcel, 0)) {
                    // Each pass peeks the int length, then rewinds so readByteArray consumes that
                    // length itself; a zero length is skipped by reading the int again. For
                    // example, a reply holding length 4 and four bytes advances past both and
                    // appends eight hex digits.
                    while (replyParcel.dataPosition() < replyParcel.dataSize()) {
                        val pos = replyParcel.dataPosition()
                        val size = replyParcel.readInt()
                        replyParcel.setDataPosition(pos)
                        val buffer = ByteArray(size)
                        if (size != 0) replyParcel.readByteArray(buffer) else replyParcel.readInt()
                        data += DeviceUtil.bytesToHex(buffer)
                    }
                }
            } catch (ignored: Throwable) {
            } finally {
                dataParcel.recycle()
                replyParcel.recycle()
            }
            return data
        }

        /**
         * Reads the SoC serial via shell, strips newlines and converts a decimal value to
         * lowercase hex, so "255\n" becomes "ff"; non-numeric text is returned unchanged.
         */
        private fun readSerialNumber(): String {
            var `in`: InputStream? = null

            try {
                val process =
                    Runtime.getRuntime().exec("cat /sys/devices/soc0/serial_number")
                if (process.waitFor() != 0) {
                    return ""
                }
                `in` = process.inputStream
                val bytes = ByteArray(`in`.available())
                try {
                    `in`.read(bytes)
                    var serial = String(bytes, Charsets.UTF_8)
                    serial = serial.replace("\n", "")

                    try {
                        serial = java.lang.Long.toHexString(serial.toLong())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    return serial
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    `in`?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            return ""
        }

        private fun readEfuseChip(): String {
            var chip = ""

            try {
                // The second efuse path is tried only when the first dump gives an empty string.
                chip = DeviceUtil.runCommand("cat sys/class/misc/sprd_efuse_otp/dump")

                if (TextUtils.isEmpty(chip)) {
                    chip = DeviceUtil.runCommand("cat sys/class/misc/sprd_otp_ap_efuse/dump")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Decodes the two efuse dump lines into a printable chip serial
            try {
                // Expects at least two lines, each with a five-character prefix before a hex
                // number; with fewer lines, a short line or non-hex text, chip keeps the raw dump
                // text.
                val chips = chip.split("\n".toRegex(), 0).toTypedArray()
                if (chips != null && chips.size >= 2) {
                    val cn1 = chips[0].substring(5)
                    val cn2 = chips[1].substring(5)

                    val v = cn1.toLong(16)
                    val b2 = cn2.toLong(16)

                    // Bit fields are masked and shifted out of both values, with four six-bit
                    // fields taken from the first; each code field gets '0' added to make a
                    // character, so a field value of 1 becomes '1' and 17 becomes 'A'.
                    val ww = b2 and 0x7f
                    val yy = (b2 and 0x3f89) shr 7
                    val day = (b2 and 0x0007c000) shr 14
                    val code3 = (b2 and 0x01f80000) shr 19
                    val code2 = (b2 and 0x7e000000) shr 25
                    val code1 = v and 0x3f
                    val code0_1 = (v and 0x0fc0) shr 6
                    val code0_2 = (v and 0x3f000) shr 12
                    val code0_3 = (v and 0xfc0000) shr 18

                    // Result is six characters followed by day padded to two digits, yy to three
                    // and ww to three; for example day 5, yy 12 and ww 7 end in 05012007.
                    chip = String.format(
                            "%s%s%s%s%s%s%02d%03d%03d",
                            (code0_3 + '0'.toLong()).toInt().toChar(),
                            (code0_2 + '0'.toLong()).toInt().toChar(),
                            (code0_1 + '0'.toLong()).toInt().toChar(),
                            (code1 + '0'.toLong()).toInt().toChar(),
                            (code2 + '0'.toLong()).toInt().toChar(),
                            (code3 + '0'.toLong()).toInt().toChar(),
                            day,
                            yy,
                            ww
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Runs only when the efuse steps gave nothing. It takes the text after the last Serial
            // field in /proc/cpuinfo with newlines and spaces removed, and otherwise falls back to
            // the efuse uid with its heading line stripped; an exception here returns an empty
            // string.
            try {
                if (TextUtils.isEmpty(chip)) {
                    chip = DeviceUtil.runCommand("cat /proc/cpuinfo")
                    if (!TextUtils.isEmpty(chip)) {
                        val end = chip.lastIndexOf("Serial\t\t: ")
                        if (end != -1) {
                            chip =
                                chip.substring(end + "Serial\t\t: ".length).replace("\n", "")
                                    .replace(" ", "")
                        } else {
                            chip = ""
                        }
                    }
                    if (TextUtils.isEmpty(chip)) {
                        chip = DeviceUtil.readEfuseUid().replace("ap efuse uid dump:\n", "")
                    }
                }
            } catch (e: Exception) {
                chip = ""
            }

            return chip
        }
    }
}
