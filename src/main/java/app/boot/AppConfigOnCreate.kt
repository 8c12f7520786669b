/*
 * Runs the self-update and download setup at application start, only when enabled is true. It sets
 * DownloadInfoManager's shared settings, then compares the running version code with the version
 * saved before an update. If the app has moved past that saved version and download info is still
 * stored, it reports the install, deletes the file and clears the update preferences. Otherwise it
 * may restart InstallService to resume a matching download. It then schedules update queries,
 * marks UpdateMonitor initialized, may set up ads and starts the download SDK asynchronously.
 */
package app.boot

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher
import app.service.ServiceHelper
import app.update.DownloadInfoManager
import app.update2.UpdateMonitor
import app.util.printLog
import app.util.writeLog
import com.tallalix.lockscreen.ads.AdsConfig
import com.tallalix.lockscreen.levect.R
import com.tallalix.updateself.app.InstallService
import com.zm.lockscreen.BooleanConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AppConfigOnCreate(private val enabled: Boolean, private val application: Application, private val channel: String, private val adsEnabled: Boolean) {
    /**
     * 应用启动时初始化
     */
    suspend fun onAppCreate() {
        if (enabled) {
            initDownLoadService()
        }
    }

    /**
     * 初始化下载服务
     */
    private suspend fun initDownLoadService() {
        // Obtained with this application first, so that UpdateMonitor.instance read in the timer
        // step below is already available.
        UpdateMonitor.getInstance(application)
        // 设置是否启用Https
        DownloadInfoManager.enableHttps = true
        // 设置通知图标
        DownloadInfoManager.notificationIcon = R.drawable.ic_download
        // 设置通知右边文案
        DownloadInfoManager.showRemaining = false
        // 当下载失败时通知
        DownloadInfoManager.showFailNotify = true
        DownloadInfoManager.channel = channel
        DownloadInfoManager.host = channel
        // When isDebug is false, the timer interval comes from the saved update config rather than
        // staying at UpdateMonitor's own setting.
        if (!DownloadInfoManager.isDebug(application)) {
            val monitor = UpdateMonitor.instance
            val interval = DownloadInfoManager.getUpdateConfigSp(monitor.context).timerInterval
            monitor.setTimerInterval(interval)
        }
        val currentInfo = DownloadInfoManager.getCurrentAppInfo(application, application.packageName)
        // -1 means no version was saved, which always sends control to the else branch.
        val installedVersion = DownloadInfoManager.getSp(application).getInt("save_version", -1)
        val preInfo = DownloadInfoManager.getDownloadInfo(application)
        printLog("UpdateMonitor", "current version code " + currentInfo.versionCode + " old version :" + installedVersion + ",downloadInfo:" + preInfo)
        // Example: running versionCode 12, saved version 11 and stored download info take this
        // branch; a saved 11 with running 11, or a saved -1, falls to the else branch.
        if (installedVersion != -1 && preInfo != null && currentInfo.versionCode > installedVersion) {
            // 更新成功
            // 如果之前下载了,则检测是否已经安装成功
            val downloadInfo = DownloadInfoManager.getDownloadInfo(application)
            if (downloadInfo != null) {
                printLog("UpdateMonitor", "checkUpdateSuccessed need notify install success preDownInfo.type:" + downloadInfo.type)
                UpdateMonitor.getInstance(application).getNotifier().notifyInstalled()
                val file = downloadInfo.getFile(application)
                if (file.exists()) {
                    file.delete()
                }
                try {
                    // Removing save_version makes the next start read -1, so this cleanup runs
                    // once per completed update.
                    val editor = DownloadInfoManager.getSp(application).edit()
                    editor.remove("downInfoStr")
                    editor.remove("progress_pid")
                    editor.remove("save_version")
                    editor.remove("first_enter")
                    editor.remove("download_size")
                    editor.remove("dialog_visible")
                    editor.remove("auto_update")
                    editor.apply()
                } catch (e: Exception) {
                    Log.e("updateSelf", "err:", e)
                }
                // Opened lazily.
                if (DownloadInfoManager.newInfoSp == null) {
                    DownloadInfoManager.newInfoSp = application.getSharedPreferences("newInfoSp", Context.MODE_PRIVATE)
                }
                // Update details kept in a separate preferences file are cleared as well, so the
                // installed version is not offered again.
                val editor = DownloadInfoManager.newInfoSp.edit()
                editor.remove("title")
                editor.remove("content")
                editor.remove("versionCode")
                editor.remove("policy")
                editor.remove("url")
                editor.remove("md5")
                editor.remove("totlesize")
                editor.remove("update_frequency")
                editor.apply()
            }
        } else {
            val downloadInfo = DownloadInfoManager.getDownloadInfo(application)
            // Only a saved download whose totalSize equals the recorded total size restarts
            // InstallService with startFlag 4001.
            if (downloadInfo != null && downloadInfo.totalSize == DownloadInfoManager.getTotalSize(application)) {
                writeLog("DownManager", "Util.getDownloadInfo(context).totalSize ==" + DownloadInfoManager.getTotalSize(application))
                // Flag 4001 is the value this start path hands to InstallService when a saved
                // download's size still matches.
                val mIntentService = Intent(application, InstallService::class.java)
                mIntentService.putExtra("startFlag", 4001)
                ServiceHelper.startService(application, mIntentService)
            }
        }
        // Queries and the progress pid update come before initialized is set, so readers of the
        // flag see both steps done.
        UpdateMonitor.queryIfDue(application)
        UpdateMonitor.updateProgressPid(application)
        UpdateMonitor.initialized = true
        // Ads are set up only when supportAd is true; adsEnabled is passed through to AdsConfig.
        if (BooleanConstants.supportAd) {
            AdsConfig.init(application, adsEnabled)
        }
        // SDK setup runs on the IO dispatcher, so onAppCreate can return before the downloader is
        // ready.
        GlobalScope.launch(Dispatchers.IO) {
            app.download.InitResource.initSDK(application)
            val dispatcher = OkDownload.with().downloadDispatcher()
            // Only the exact DownloadDispatcher class passes; a subclass makes the coroutine throw
            // before the parallel limit is set.
            if (dispatcher.javaClass != DownloadDispatcher::class.java) {
                throw IllegalStateException("The current dispatcher is $dispatcher not DownloadDispatcher exactly!")
            }
            // Set through a static call, so it applies to downloads started afterwards.
            DownloadDispatcher.setMaxParallelRunningCount(20)
            Log.d("MagazineLockTrack", "initSDK Complete")
        }
    }
}
