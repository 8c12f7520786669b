/*
 * Runs a background service that reacts to intent actions: it fetches and caches lock-screen
 * pictorials and ads, clears data, checks for auto updates, records ad reports and starts, retries
 * or cancels APK downloads. onStartCommand sends each action to GlobalScope coroutines. The
 * updateJob, clearJob and autoUpdateJob handles keep at most one update, clear or auto-update
 * check running at a time. The companion functions are the update steps: readMagazineCache must
 * fill oldMagazines before cachePicture runs, fetchPictorials, fetchAds and fetchRate gather the
 * inputs, and downloadMagazines caches every image, writes magazine2.ds and broadcasts refresh,
 * append and progress intents.
 */
package com.zm.lockscreen

import android.Manifest
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.IBinder
import com.bytedance.msdk.base.a_2
import com.tallalix.lockscreen.levect.R
import com.zm.downloadmanager.db.DownLoadDb
import com.zm.lockscreen.model.Page
import com.zm.lockscreen.model.PictorialPage
import com.zm.lockscreen.model.RequestBody
import com.zm.lockscreen.model.RequestHeader
import com.zm.lockscreen.model.response.pictorials.Pictorial
import com.zm.lockscreen.model.response.pictorials.ads.PictorialAd
import com.zm.lockscreen.model.response.pictorials.ads.Report
import com.zm.lockscreen.model.setting.privacyDataStore
import app.lockscreen.data.dataStoreReportList
import app.lockscreen.data.LockScreenApi
import app.lockscreen.data.ProtoSerializer
import app.download.FileUtil
import app.download.enqueueTaskWithNotification
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.protobuf.ProtoBuf
import okhttp3.OkHttpClient
import okhttp3.Request
import app.panel.downloadApkCoroutine
import app.panel.DownloadFileServer
import task.DownloadTaskStore
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.CancellationException

class DataRequestService : Service() {
  val dataStore by lazy { LockScreenApi.Creator().create(applicationContext) }
  private val downloadManager by lazy { DownloadFileServer(applicationContext) }
  /**
   * Maps each remote image URL to the absolute path of its local copy. cachePicture fills it,
   * downloadMagazines saves it into Magazines, and the final sweep deletes every file under
   * .magazine/picture/ whose path is not one of its values.
   */
  val pictureCache = LinkedHashMap<String, String>()
  private val httpClient = OkHttpClient()

  /**
   * Each job handle is checked with isActive before a new job of the same kind starts, so a second
   * request while one is running is ignored or deferred instead of running twice.
   */
  var updateJob: Job? = null
  var clearJob: Job? = null
  /**
   * Set to true when a data request arrives while clearJob is still active; the request itself is
   * dropped, not queued.
   */
  var pendingRequest = false
  /**
   * The setter gets a different JVM name so it does not clash with the explicit setProgress(Int)
   * below, which has the same JVM signature.
   */
  @set:JvmName("setProgressValue") var progress = 0
  var autoUpdateJob: Job? = null
  /**
   * Must be assigned, normally by readMagazineCache, before cachePicture runs; otherwise reading
   * it throws UninitializedPropertyAccessException.
   */
  lateinit var oldMagazines: Magazines

  /**
   * Returns a new DataServiceBinder on every bind.
   */
  override fun onBind(intent: Intent): IBinder {
    return DataServiceBinder()
  }

  override fun onCreate() {
    super.onCreate()
    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
  }

  override fun onStartCommand(
      intent: Intent?,
      flags: Int,
      startId: Int,
  ): Int {
    // All work runs in a coroutine, so the method returns START_NOT_STICKY at once and the system
    // does not restart the service with the last intent if it is killed.
    GlobalScope.launch {
      // Waits for the first stored privacy value; until the user has agreed, every action is
      // ignored.
      val privacy = this@DataRequestService.privacyDataStore.data.first()
      if (!privacy.isAgree) {
        return@launch
      }
      val action = intent?.action
      if (intent == null || action == null) {
        return@launch
      }
      when (action) {
        "com.tallalix.lockscreen.levect.data.request" -> {
          // A running clear blocks new updates so that fresh downloads are not deleted by the
          // clear halfway through.
          if (clearJob?.isActive == true) {
            a_2.D("wait clear data", "MagazineLock")
            pendingRequest = true
            return@launch
          }
          val needPermission = intent.getBooleanExtra("need_request_permission", false)
          val isUpdating = updateJob?.isActive == true
          if (isUpdating) {
            a_2.D("isUpdating", "MagazineLock")
            return@launch
          }
          // Without the internet and external storage permissions nothing is fetched; the
          // permission broadcast is sent only when the caller asked for it through
          // need_request_permission.
          if (!a_2.hasPermissions(
                  this@DataRequestService.applicationContext,
                  Manifest.permission.INTERNET,
                  Manifest.permission.WRITE_EXTERNAL_STORAGE,
              )) {
            if (needPermission) {
              val permissionIntent = Intent("com.tallalix.lockscreen.levect.action_request_permission")
              this@DataRequestService.applicationContext.sendBroadcast(permissionIntent)
            }
            return@launch
          }
          updateJob =
              GlobalScope.launch {
                UpdateDataCoroutine(this@DataRequestService).run { invoke() }
              }
        }

        "com.tallalix.lockscreen.levect.check_auto_update" -> {
          // A new auto-update check starts only when none has ever run or the last one has
          // finished.
          if (autoUpdateJob == null || autoUpdateJob?.isActive == false) {
            autoUpdateJob =
                GlobalScope.launch {
                  this@DataRequestService.checkAutoUpdate()
                }
          }
        }

        "com.tallalix.lockscreen.levect.data.clear" -> {
          a_2.D("clear_data 1", "MagazineLock")
          // The running update is cancelled first so it stops writing files while clearData
          // removes them; cancellation reaches downloadMagazines through scope.isActive.
          if (updateJob?.isActive == true) {
            updateJob?.cancel(CancellationException("clear_data"))
          }
          if (clearJob?.isActive != true) {
            clearJob =
                GlobalScope.launch(Dispatchers.IO) {
                  this@DataRequestService.clearData()
                }
          }
        }

        "com.tallalix.lockscreen.levect.action.ads.report" -> {
          val type = intent.getStringExtra("report_type") ?: ""
          val pkg = intent.getStringExtra("report_pkg") ?: ""
          val appId = intent.getStringExtra("report_appid") ?: ""
          // The report is stored with runBlocking, which holds this coroutine's thread until
          // AddReportJob finishes. AdsReportJob is then launched on the main dispatcher even when
          // no report data came with the intent.
          val uvReport = intent.getSerializableExtra("report_data") as Report?
          if (uvReport != null) {
            runBlocking { AddReportJob(this@DataRequestService, uvReport).run() }
          }
          GlobalScope.launch(Dispatchers.Main) {
            AdsReportJob(this@DataRequestService, pkg, appId, type).run()
          }
        }

        "com.tallalix.lockscreen.levect.action.download.apk" -> {
          // Copies the lazy download server into a local value, which creates it on this thread
          // before the launched coroutine uses it.
          val downloadManager = this@DataRequestService.downloadManager
          GlobalScope.launch {
            downloadManager.downloadApkCoroutine(intent)
          }
          val pkg = intent.getStringExtra("pkg") ?: ""
          val appCode = intent.getStringExtra("appId") ?: ""
          GlobalScope.launch(Dispatchers.Main) {
            AdsReportDownloadJob(this@DataRequestService, pkg, appCode).run()
          }
        }

        "com.tallalix.lockscreen.levect.action.download.apk.completed" -> {
          val context = this@DataRequestService.applicationContext
          // Defaults to 0 when the extra is missing, and that 0 is passed on to downloadComplete.
          val completeDownloadId = intent.getLongExtra("completeDownloadId", 0L)
          GlobalScope.launch {
            this@DataRequestService.downloadComplete(context, completeDownloadId)
          }
        }

        "com.tallalix.lockscreen.levect.action.download.apk.try_again" -> {
          // The task id doubles as the notification id, so cancelling it removes that task's
          // notification; -1 is used when the extra is absent.
          val taskId = intent.getIntExtra("key_task_id", -1)
          val task = DownloadTaskStore.findTask(taskId)
          val systemService =
              this@DataRequestService.applicationContext.getSystemService(
                  Context.NOTIFICATION_SERVICE
              )
                  as NotificationManager
          systemService.cancel(taskId)
          if (task != null) {
            DownLoadDb.migration1To2
            val dao = DownLoadDb.DatabaseFactory.provideDao(this@DataRequestService.applicationContext)
            // Puts the same task back on the download queue with a fresh notification, using the
            // download database DAO.
            enqueueTaskWithNotification(task, dao, this@DataRequestService.applicationContext)
          } else {
            // Toasts must run on the main thread, hence the Main dispatcher.
            GlobalScope.launch(Dispatchers.Main) { a_2.showToast(this@DataRequestService, getString(R.string.task_already_invalid)) }
          }
        }

        "com.tallalix.lockscreen.levect.action.download.apk.cancel" -> {
          val taskId = intent.getIntExtra("key_task_id", -1)
          val task = DownloadTaskStore.findTask(taskId)
          val systemService =
              this@DataRequestService.applicationContext.getSystemService(
                  Context.NOTIFICATION_SERVICE
              )
                  as NotificationManager
          systemService.cancel(taskId)
          // The notification is always cancelled, but the download record is removed only when the
          // task is still known to DownloadTaskStore.
          if (task != null) {
            GlobalScope.launch(Dispatchers.IO) {
              this@DataRequestService.cleanupDownloadRecord(task)
            }
          }
        }
      }
    }
    return START_NOT_STICKY
  }

  /**
   * Returns a local file path for an image URL, in this order: a file from the previous magazine
   * cache that still exists on disk, then an entry already in pictureCache, then a new blocking
   * HTTP download. Throws if none of these yields a path, so callers must catch.
   */
  fun cachePicture(path: String): String {
    var matched = false
    if (oldMagazines.picturePaths.containsKey(path)) {
      val picPath = oldMagazines.picturePaths[path]!!
      val file = File(picPath)
      if (file.exists()) {
        pictureCache[path] = oldMagazines.picturePaths[path]!!
        matched = true
      }
    }
    // The download runs on the calling thread through OkHttp's blocking execute, so this must not
    // be called on the main thread.
    if (!matched && !pictureCache.containsKey(path)) {
      val request = Request.Builder().url(path).build()
      val response = httpClient.newCall(request).execute()
      val stream = response.body!!.byteStream()
      val pictureDir = File(Environment.getExternalStorageDirectory(), ".magazine/picture/").absolutePath
      // Names the file after the current time in milliseconds; two downloads within the same
      // millisecond get the same name.
      val picName = "img_" + System.currentTimeMillis()
      val picFile = File(pictureDir, picName)
      stream.use {
        // The file is written only for a successful HTTP status; on failure nothing is cached and
        // the check below throws.
        val success = response.isSuccessful && FileUtil.writeStreamToFile(it, picFile)
        if (success) {
          pictureCache[path] = picFile.absolutePath
        }
      }
    }
    if (!pictureCache.containsKey(path)) {
      throw Exception("dowload picture failured")
    }
    return pictureCache[path]!!
  }

  fun setProgress(value: Int) {
    // Capped at 100, so a callback that passes 105 stores and broadcasts 100; negative values pass
    // through unchanged.
    progress = minOf(100, value)
    if (applicationContext == null) {
      return
    }
    val intent = Intent("com.tallalix.lockscreen.levect.action_process")
    intent.putExtra("process", progress)
    applicationContext.sendBroadcast(intent)
  }

  companion object {
    const val FLAG_DEFAULT = 0

    fun reportAd(service: DataRequestService, type: String, report: Report) {
      // Maps a report type to the interface name sent with it, for example report_click to
      // reportClick200; an unknown type returns without reporting.
      val interfaceName =
          when (type) {
            "report_install" -> "reportInstall"
            "report_show" -> "reportExposure"
            "report_download" -> "reportClick900"
            "report_click" -> "reportClick200"
            "report_download_completed" -> "reportDownload"
            else -> return
          }
      // Reports whose adType is 0 are never submitted.
      if (report.adType != 0) {
        GlobalScope.launch(Dispatchers.IO) {
          ReportSubmitCoroutine(report, interfaceName, service)()
        }
      }
    }

    /**
     * Returns a new Report built from the first stored record whose package name and app id both
     * match, or null if none match. It keeps the identifying and tracking fields and passes false,
     * the current time, an empty string and 0 in the other positions.
     */
    suspend fun getReportData(
        service: DataRequestService,
        pkg: String,
        appId: String,
    ): Report? {
      val reportList = service.dataStoreReportList.data.first()
      for (report in reportList.data) {
        println("getReportData item:$report")
        if (report.pkgName == pkg && report.appId == appId) {
          return Report(
              report.adType,
              report.appId,
              report.appName,
              report.pkgName,
              report.fileSize,
              false,
              System.currentTimeMillis(),
              "",
              report.lastInterfaceName,
              report.trackId,
              report.trackData,
              0,
              report.verCode,
          )
        }
      }
      return null
    }

    /**
     * Loads the previous magazine cache into oldMagazines. A missing file, a non-file path or any
     * read error gives an empty Magazines, while cancellation is rethrown so the calling coroutine
     * still stops.
     */
    suspend fun readMagazineCache(service: DataRequestService) {
      val file = File(Environment.getExternalStorageDirectory(), ".magazine/magazine2.ds")
      service.oldMagazines =
          try {
            if (!file.exists() || !file.isFile) {
              Magazines()
            } else {
              FileInputStream(file).use { input ->
                ProtoSerializer(Magazines(), Magazines.serializer()).readFrom(input)
              } as Magazines
            }
          } catch (e: CancellationException) {
            throw e
          } catch (e: Throwable) {
            Magazines()
          }
    }

    /**
     * Requests ads with Page(1, page), keeps only those for which a_2.isInstalled returns false,
     * and raises progress by one step.
     */
    suspend fun fetchAds(
        service: DataRequestService,
        context: Context,
        page: Int,
    ): ArrayList<PictorialAd> {
      val result = arrayListOf<PictorialAd>()
      val header = RequestHeader.create(context)
      val request = service.dataStore.fetchPictorialAds(RequestBody(header = header, body = Page(1, page)))
      val adList = request.data.list
      val notInstalled = arrayListOf<PictorialAd>()
      adList.forEach { ad ->
        if (!a_2.isInstalled(service, ad.`package`)) {
          notInstalled.add(ad)
        }
      }
      result.addAll(notInstalled)
      service.setProgress(service.progress + 1)
      return result
    }

    suspend fun fetchPictorials(
        service: DataRequestService,
        context: Context,
    ): List<Pictorial> {
      val header = RequestHeader.create(context)
      val request = service.dataStore.fetchPictorials(RequestBody(header = header, body = PictorialPage(1, 50)))
      return request.data.list
    }

    /**
     * Any failure while fetching the config falls back to a rate of 4.
     */
    suspend fun fetchRate(service: DataRequestService): Int {
      return try {
        val config = service.dataStore.fetchConfig()
        config.data.rate
      } catch (e: Throwable) {
        4
      }
    }

    /**
     * Caches the images of all pictorials and ads in alternating rounds: rate * 2 pictorials, then
     * 2 ads. With rate 4 and 20 items, each round handles up to 8 pictorials and 2 ads. Progress
     * is items processed * 100 / total, so 5 of 20 gives 25. A failed item is skipped and still
     * counts as processed.
     */
    suspend fun downloadMagazines(
        service: DataRequestService,
        scope: CoroutineScope,
        pictorials: List<Pictorial>,
        ads: List<PictorialAd>,
        rate: Int,
        progressCallback: (Int) -> Unit,
    ) {
      val total = pictorials.size + ads.size
      var pictorialIndex = 0
      var pictorialBatchCount = rate * 2
      var adIndex = 0
      var adBatchCount = 2
      var isFirstPage = true
      var hasData = false
      val newList = ArrayList<Pictorial>()
      val newAds = ArrayList<PictorialAd>()

      // Pictorials and ads are cached in alternating batches; after each round the
      // cache file is rewritten when at least half of the processed items succeeded.
      while (scope.isActive && pictorialIndex < pictorials.size || adIndex < ads.size) {
        val pictorialCount = minOf(pictorialBatchCount, pictorials.size - pictorialIndex)
        for (i in 0 until pictorialCount) {
          if (!scope.isActive) {
            break
          }
          val pictorial = pictorials[pictorialIndex++]
          try {
            val newPictorials = pictorial.pictorials.map {
              it.copy(
                  backgroundUrl = service.cachePicture(it.backgroundUrl),
                  watermarkUrl = it.watermarkUrl?.let { url ->
                    if (url.isNotEmpty()) service.cachePicture(url) else null
                  } ?: "")
            }
            val item = pictorial.copy(pictorials = newPictorials)
            newList.add(item)
          } catch (e: Throwable) {
            a_2.D("onFailure add", "MagazineLock")
            e.printStackTrace()
          }
          val done = pictorialIndex + adIndex
          val totalPercent = done * 100 / total
          progressCallback(totalPercent)
        }

        val adCount = minOf(adBatchCount, ads.size - adIndex)
        for (i in 0 until adCount) {
          if (!scope.isActive) {
            break
          }
          val ad = ads[adIndex++]
          try {
            val icon = service.cachePicture(ad.iconUrl)
            val bgUrls = ad.bgImgUrls.map { url -> service.cachePicture(url) }
            val adUrls = ad.adImgUrls.map { url -> service.cachePicture(url) }
            val item = ad.copy(iconUrl = icon, bgImgUrls = bgUrls, adImgUrls = adUrls, templates = ad.templates)
            newAds.add(item)
          } catch (e: Throwable) {
          }
          val done = pictorialIndex + adIndex
          val totalPercent = done * 100 / total
          progressCallback(totalPercent)
        }

        if (!scope.isActive) {
          break
        }
        // Saves only when at least half of the processed items succeeded, using integer division:
        // after 9 processed, 4 successes are enough, while after 10 processed, 5 are needed.
        if (newAds.size + newList.size >= (pictorialIndex + adIndex) / 2) {
          // Each save overwrites the whole magazine2.ds file with everything collected so far, so
          // later rounds replace earlier ones.
          FileOutputStream(File(File(Environment.getExternalStorageDirectory(), ".magazine/"), "magazine2.ds")).use { output ->
            val magazines = Magazines(newList, newAds, service.pictureCache, rate)
            a_2.D(magazines.toString(), "target")
            output.write(ProtoBuf.encodeToByteArray(Magazines.serializer(), magazines))
          }
          hasData = true
        }
        a_2.E("isRefresh $isFirstPage $total ${adIndex + pictorialIndex}")
        // The first round broadcasts a refresh so the lock screen can show data early; later
        // rounds broadcast an append.
        if (isFirstPage) {
          val intent = Intent("com.tallalix.lockscreen.levect.action_refresh")
          service.sendBroadcast(intent)
          isFirstPage = false
        } else {
          val intent = Intent("com.tallalix.lockscreen.levect.action_append")
          service.sendBroadcast(intent)
        }
      }

      // A cancelled scope ends with CancellationException, so no picture files are deleted after a
      // partial run.
      if (!scope.isActive) {
        throw CancellationException()
      }
      // Fails when no round reached the save threshold or nothing succeeded at all.
      if (!hasData || (newList.isEmpty() && newAds.isEmpty())) {
        throw Exception("数据为空！！")
      }
      // Any picture file not referenced in pictureCache is deleted, including files kept in the
      // old cache but not reused this run.
      val files = File(Environment.getExternalStorageDirectory(), ".magazine/picture/").listFiles()
      files.forEach { file ->
        if (!service.pictureCache.containsValue(file.absolutePath)) {
          a_2.E("delete ${file.absolutePath}")
          file.delete()
        }
      }
    }
  }
}
