package app.download

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.download.db.DownLoadDao
import com.bytedance.msdk.base.a_2
import com.liulishuo.okdownload.DownloadTask

/**
 * Looks up the finished task's download record and tells [DataRequestService] that the apk is complete.
 */
suspend fun downloadCompleteCoroutine(downLoadDao: DownLoadDao, it: DownloadTask, applicationContext:Context) {
   val downLoadBeanEntity = downLoadDao.getByPath(it.file!!.path)!!

    val downloadId = downLoadBeanEntity.downloadId

    val intent = Intent("com.tallalix.lockscreen.levect.action.download.apk.completed")
    intent.component = ComponentName("com.tallalix.lockscreen.levect","com.zm.lockscreen.DataRequestService")
    intent.setPackage("com.tallalix.lockscreen.levect")
    intent.putExtra("completeDownloadId",downloadId)
    a_2.D("$intent","MagazineLock")
    applicationContext.startService(intent)
}
