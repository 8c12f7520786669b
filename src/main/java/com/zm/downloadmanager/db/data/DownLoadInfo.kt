package com.zm.downloadmanager.db.data

import android.net.Uri
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.File

/** One downloaded file; [downloadId] is generated on insert. */
@Entity
data class DownLoadInfo(
    val taskId: Int,
    val path: String,
    val totalSize: Int,
    val downloadSize: Int,
    val status: Int,
    val reason: Int,
    val mimeType: String,
    val title: String,
    val desc: String?,
    @PrimaryKey(autoGenerate = true) val downloadId: Long = 0,
    val url: String? = null,
) {
    val fileUri: String
        get() = Uri.fromFile(File(path)).toString()
}
