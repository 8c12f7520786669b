package com.bytedance.msdk.base

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.download.DeviceIds
import com.umeng.commonsdk.listener.OnGetOaidListener
import kotlinx.coroutines.delay
import java.io.File

/**
 * The app's own small helpers (logging, toast, permission and install checks, intents), kept in
 * the package the rest of the code names. As a Umeng listener it keeps the OAID it is given.
 */
class a_2 : OnGetOaidListener {
    override fun onGetOaid(oaid: String?) {
        if (!oaid.isNullOrEmpty()) DeviceIds.oaid = oaid
    }

    companion object {
        /** Marks a lazy value that is not initialised yet. */
        @JvmField
        val UNINITIALIZED = Any()

        @JvmField
        var x = false

        @JvmStatic
        fun D(msg: String, tag: String) {
            Log.d(tag, msg)
        }

        @JvmStatic
        fun E(msg: String) {
            Log.e("MagazineLock", msg)
        }

        @JvmStatic
        fun F(msg: String) {
            Log.i("MagazineLock", msg)
        }

        @JvmStatic
        fun showToast(context: Context, msg: String) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }

        /** True when every permission is granted. */
        @JvmStatic
        fun hasPermissions(context: Context, vararg permissions: String): Boolean =
            permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

        /** True when the package is installed. */
        @JvmStatic
        fun isInstalled(context: Context, pkg: String): Boolean = try {
            context.packageManager.getPackageInfo(pkg, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        /** The app market's page of the package. */
        @JvmStatic
        fun marketIntent(pkg: String): Intent =
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        /** The intent, ready to start from a context that is not an activity. */
        @JvmStatic
        fun newTaskIntent(context: Context, intent: Intent): Intent = intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        @JvmStatic
        suspend fun pause(millis: Long) = delay(millis)

        @JvmStatic
        fun readText(file: File): String = file.readText()
    }
}
