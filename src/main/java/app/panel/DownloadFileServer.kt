/*
 * Starts Android DownloadManager downloads of APKs, then checks how each one ended and reacts.
 * downloadApk reuses or creates a download id and persists two maps: APK URL to download id in
 * idStore, and download id to FileInfo in the MD5 store. It then passes control to
 * handleDownloadStatus. A verified success sends toast and unlock broadcasts. A missing record,
 * failure or MD5 mismatch goes to resetDownload, which clears both maps and the download and calls
 * downloadApk again. That cycle is bounded by the retryCount carried on the ApkInfo.
 */
package app.panel

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import app.download.DownloadInfoSnapshot
import app.download.downLoadApk
import app.download.getDownloadInfo
import app.download.removeDownloadApk
import app.lockscreen.data.downloadIdsStore
import app.lockscreen.data.md5ForDownloadFileInfoStore
import com.bytedance.msdk.base.a_2
import com.zm.lockscreen.DownloadIds
import com.zm.lockscreen.FileInfo
import java.util.Collections
import java.util.LinkedHashSet

class DownloadFileServer(val context: Context) {

    internal val idStore = context.downloadIdsStore
    internal val pendingApks: MutableSet<ApkInfo> = Collections.synchronizedSet(LinkedHashSet())

    suspend fun downloadApk(ids: DownloadIds, apkInfo: ApkInfo) {

        a_2.E("downloadApk: " + apkInfo)
        // A URL already present in the caller's snapshot reuses its id instead of enqueuing a
        // second download. An exception while enqueuing yields a null id.
        val id = if (ids.map.contains(apkInfo.apkUrl)) {
            ids.map[apkInfo.apkUrl]!!
        } else {
            try {
                val id = downLoadApk(
                    context, apkInfo.apkUrl, apkInfo.name + "-" + apkInfo.pkg,
                    apkInfo.name, apkInfo.developer
                )
                        // Persisting the new id under its URL lets later calls with a fresh
                        // snapshot find and reuse this download.
                        idStore.updateData {
                            val newMap: MutableMap<String, Long> = it.map.toMutableMap()
                            newMap[apkInfo.apkUrl] = id
                            return@updateData it.copy(map = newMap)
                        }
                        id
            } catch (e: Throwable) {
                e.message?.let { a_2.F(it) }
                e.printStackTrace()
                null
            }
        }

        if (id != null) {
            //存储MD5数据，确保下载完成后解锁用的新增的FileInfo
            val md5Store = context.md5ForDownloadFileInfoStore
            // Keyed by download id, so the download's outcome can be matched back to its package,
            // MD5 and appId.
            md5Store.updateData {
                val newMap: MutableMap<Long,FileInfo> = it.map.toMutableMap()
                newMap[id] = FileInfo(apkInfo.pkg,apkInfo.apkMd5,apkInfo.appId)
                return@updateData it.copy(map = newMap)
            }

        }
        a_2.E("downloadApk : " + apkInfo)
        // Runs even when id is null, which sends the APK straight to resetDownload.
        handleDownloadStatus(ids,id,apkInfo)
    }


    suspend fun handleDownloadStatus(ids: DownloadIds, id: Long?, apkInfo: ApkInfo) {
        // A null id and a download the manager no longer reports are treated alike and both
        // trigger a reset.
        val data = if (id == null) null else getDownloadInfo(context, id)
        if (data == null) {
            //找不到下载信息
            resetDownload(ids, id, apkInfo)
        } else {
            a_2.E(data.toString())
            when (data.status) {
                DownloadManager.STATUS_SUCCESSFUL -> {//8
                        //下载完成
                    val md5Matches = try {
                        DownloadInfoSnapshot.checkFileMd5(data, context, apkInfo.apkMd5)
                    } catch (_: Throwable) {
                        false
                    }
                    if (md5Matches) {
                        val msg = """${apkInfo.name} ${data.statusText}"""
                        val intent = Intent()
                        intent.putExtra("msg", msg)
                        intent.action = "com.tallalix.lockscreen.levect.action.showToast"
                        context.sendBroadcast(intent)
                        val uri = data.fileUri
                        val unlockIntent = Intent()
                        unlockIntent.putExtra("uri", uri!!)
                        unlockIntent.putExtra("id", id!!)
                        unlockIntent.action = "com.tallalix.lockscreen.levect.action.unlock"
                        context.sendBroadcast(unlockIntent)
                    } else {
                        resetDownload(ids, id, apkInfo)
                    }
                }

                DownloadManager.STATUS_FAILED -> {
                    resetDownload(ids, id, apkInfo)
                }

                else -> {
                    val msg = """${apkInfo.name} ${data.statusText}"""
                    val intent = Intent()
                    intent.putExtra("msg", msg)
                    intent.action = "com.tallalix.lockscreen.levect.action.showToast"
                    context.sendBroadcast(intent)
                }
            }
        }
    }

    /**
     * Calls downloadApk again, which can call back here, so termination relies only on the retry
     * check below.
     */
    suspend fun resetDownload(ids: DownloadIds, id: Long?, apkInfo: ApkInfo) {
        // retryCount starts at 0 and is raised before each retry, so at most three retries run.
        // The fourth reset returns at this point, at retryCount 3.
        if (apkInfo.retryCount > 2) {
            a_2.F("resetDownload has cycler:$apkInfo ")
            return
        }
        // The counter lives on this ApkInfo instance. A new ApkInfo for the same URL starts again
        // at 0.
        apkInfo.retryCount++
        idStore.updateData {
            return@updateData it.copy(map = it.map.filter { entry ->
                entry.key != apkInfo.apkUrl
            })
        }//清除id存储
        if (id != null){
            val md5Store = context.md5ForDownloadFileInfoStore
            md5Store.updateData {
                val newMap: MutableMap<Long,FileInfo> = it.map.filter { entry ->
                    entry.key != id
                }.toMutableMap()
                return@updateData it.copy(map = newMap)
            } //清除存储MD5信息，用于md5验证
            removeDownloadApk(context, id)//清除下载
        }

        // The URL is also dropped from the local snapshot so downloadApk enqueues a fresh download
        // instead of reusing the id just removed.
        val tempIds = ids.copy(map = ids.map.filter { entry ->
            entry.key != apkInfo.apkUrl
        })
        downloadApk(tempIds,apkInfo)


    }


    /**
     * retryCount is declared in the body, so it is left out of equals, hashCode and copy.
     */
    data class ApkInfo(
        val apkUrl: String,
        val name: String,
        val developer: String,
        val apkMd5: String,
        val pkg: String,
        val appId: String
    ) {
        var retryCount = 0
    }
}
