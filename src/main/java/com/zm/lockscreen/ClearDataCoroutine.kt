/*
 * Wipes cached content and then replays a data request that arrived meanwhile. Broadcasts at the
 * start and end let other components track the wipe. Files are deleted, the image disk cache is
 * cleared and a toast is shown on the main thread. Finally pendingRequest decides whether a
 * request intent goes back to this service.
 */
package com.zm.lockscreen

import android.content.ComponentName
import android.content.Intent
import android.os.Environment
import app.download.FileUtil
import com.bumptech.glide.Glide
import com.bytedance.msdk.base.a_2
import com.tallalix.lockscreen.levect.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

suspend fun DataRequestService.clearData() {

    applicationContext.sendBroadcast(Intent("com.tallalix.lockscreen.levect.action_clear_data"))

    a_2.D("clear_data 4", "MagazineLock")
    applicationContext.startService(Intent("com.tallalix.lockscreen.levect.data.clear").apply {
        component =
            ComponentName("com.tallalix.lockscreen.levect", DataRequestService::class.java.canonicalName)
        setPackage("com.tallalix.lockscreen.levect")
    }.also {
        a_2.D(it.toString(), "MagazineLock")
    })
    val dirFile = File(File(Environment.getExternalStorageDirectory(), ".magazine/"), "magazine2.ds")
    // A directory has only its contents removed here, while a plain file is deleted. A failed
    // delete is logged rather than rethrown, so clearing carries on.
    if (dirFile.isDirectory) {
        FileUtil.deleteContents(dirFile)
    } else {
        try {
            if (!dirFile.delete()) {
                throw IOException("failed to delete file: $dirFile")
            }
        } catch (e: Exception) {
            a_2.D("deleteFile exception", "FileUtil")
            e.printStackTrace()
        }
    }


    Glide.get(applicationContext).clearDiskCache()
    FileUtil.deleteContents(File(Environment.getExternalStorageDirectory(), ".magazine/"))


    // Toasts are shown from the main thread, hence the dispatcher switch.
    withContext(Dispatchers.Main) {
        a_2.showToast(this@clearData, getString(R.string.clear_completed))
    }

    a_2.E("clear_data 5 $pendingRequest")
    applicationContext.sendBroadcast(Intent("com.tallalix.lockscreen.levect.action_clear_data_completed"))
    if (pendingRequest) {
        applicationContext.startService(Intent("com.tallalix.lockscreen.levect.data.request").apply {
            component =
                ComponentName("com.tallalix.lockscreen.levect", DataRequestService::class.java.canonicalName)
            setPackage("com.tallalix.lockscreen.levect")
        }.also {
            a_2.D(it.toString(), "MagazineLock")
        })
        // Reset so that a later clear does not replay the same request.
        pendingRequest = false
    }
}
