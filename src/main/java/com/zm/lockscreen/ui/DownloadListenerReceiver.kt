package com.zm.lockscreen.ui

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.bytedance.msdk.base.a_2

class DownloadListenerReceiver : BroadcastReceiver() {
    /**
     * A null intent or any other action is ignored.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        when (intent?.action) {
            DownloadManager.ACTION_DOWNLOAD_COMPLETE -> {
                // -1 is forwarded when the broadcast carries no download id.
                val downLoadId: Long = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                // The completion goes as an explicit service intent, carrying the id under
                // "completeDownloadId".
                Intent("com.tallalix.lockscreen.levect.action.download.apk.completed").apply {
                    component = ComponentName(
                        "com.tallalix.lockscreen.levect",
                        "com.zm.lockscreen.DataRequestService"
                    )
                    setPackage("com.tallalix.lockscreen.levect")
                    putExtra("completeDownloadId", downLoadId)
                }.also { downloadIntent ->
                    a_2.D(downloadIntent.toString(), "MagazineLock")
                    context.startService(downloadIntent)
                }
            }
        }
    }
}
