/*
 * Downloads an APK described by intent extras, skips requests already in pendingApks, and removes
 * the entry once downloadApk returns or fails.
 */
package app.panel

import android.content.Intent
import com.bytedance.msdk.base.a_2
import kotlinx.coroutines.flow.first

internal suspend fun DownloadFileServer.downloadApkCoroutine(intent: Intent){

    // Missing apk, name or developer extras throw before the entry is tracked; the other three
    // extras default to empty.
    val url = intent.getStringExtra("apk")!!
    val apkName = intent.getStringExtra("name")!!
    val developer = intent.getStringExtra("developer")!!
    val apkMd5 = intent.getStringExtra("apkMd5") ?: ""
    val pkg = intent.getStringExtra("pkg") ?: ""
    val appId = intent.getStringExtra("appId") ?: ""
    val apkInfo = DownloadFileServer.ApkInfo(url,apkName,developer,apkMd5,pkg,appId)
    if (pendingApks.contains(apkInfo)) {
        return
    }
    pendingApks.add(apkInfo)
    try {
        val ids = idStore.data.first()
        downloadApk(ids,apkInfo)
    } catch (e: Exception) {
        e.printStackTrace()
        a_2.E("downloadApk:end e $url $apkName $developer")
    }
    pendingApks.remove(apkInfo)

}
