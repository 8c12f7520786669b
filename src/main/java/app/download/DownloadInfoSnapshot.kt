/*
 * Holds one download's sizes, status and file location, and can check a finished file against an
 * expected MD5. statusText maps DownloadManager status codes to Chinese labels.
 */
package app.download

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import com.bytedance.msdk.base.a_2
import java.io.File
import java.io.FileInputStream
import java.util.Locale

/**
 * State of a single download.
 */
data class DownloadInfoSnapshot(
    val downloadId: Long,
    val totalSize: Int,
    val downloadSize: Int,
    val fileUri: String?,
    val status: Int,
    val reason: Int,
    val mimeType: String,
    val title: String,
    ) {
    companion object{
        /**
         * 检查文件md5是否合法
         */
        @JvmStatic
        fun checkFileMd5(it: DownloadInfoSnapshot, context: Context, apkMd5: String): Boolean {
            a_2.E("checkFileMd5 apkMd5 $apkMd5")
            var matches = true
            // An empty expected hash skips the check, so the method returns true without opening
            // the file.
            if (apkMd5.isNotEmpty()){
                // fileUri is parsed and its path opened directly, so an unreadable path throws
                // instead of returning false; use closes the stream after hashing.
                FileInputStream(File(Uri.parse(it.fileUri).path)).use { fis ->
                    val fileMd5 = Md5Util.md5Hex(fis)?.lowercase(Locale.getDefault())
                    // Both sides are lowercased so hex case cannot cause a mismatch, while a null
                    // hash from md5Hex never equals the expected string.
                    val expectedMd5 = apkMd5.lowercase(Locale.ROOT)
                    a_2.E("fileMd5:$fileMd5")
                    matches = fileMd5 == expectedMd5
                }
            }
            return matches
        }
    }
    val statusText: String
        get() = when (status) {
            DownloadManager.STATUS_PAUSED -> "下载暂停"
            DownloadManager.STATUS_PENDING -> "准备下载"
            DownloadManager.STATUS_RUNNING -> "正在下载"
            DownloadManager.STATUS_SUCCESSFUL -> "下载成功"
            DownloadManager.STATUS_FAILED -> "下载失败"
            else -> ""
        }

    override fun toString(): String {
        return "DownloadInfo(id=$downloadId, totalSize=$totalSize, downloadSize=$downloadSize, fileUri=$fileUri, status=$status, reason=$reason, mimeType=$mimeType, title=$title)"
    }
}
