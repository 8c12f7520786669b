/*
 * Refreshes the local magazine content by fetching the page size, the pictorial list and ads,
 * preparing the picture folder and then downloading magazines with progress updates. As an
 * extension on CoroutineScope, it hands the caller's scope to the download step. Success or
 * failure of the whole sequence is announced by broadcast.
 */
package com.zm.lockscreen

import android.content.Intent
import android.os.Environment
import com.bytedance.msdk.base.a_2
import kotlinx.coroutines.CoroutineScope
import java.io.File

class UpdateDataCoroutine(
    private val service: DataRequestService,
) {

    suspend operator fun CoroutineScope.invoke() {
        val context = service.applicationContext
        runCatching {
            val pageSize = DataRequestService.fetchRate(service)
            service.setProgress(0)
            val pictorialList = DataRequestService.fetchPictorials(service, context)
            service.setProgress(service.progress + 1)
            // Integer division drops the remainder, so 25 pictorials with a page size of 10 give 2
            // pages; a page size of zero throws and ends in the failure broadcast.
            val pageCount = pictorialList.size / pageSize
            val ads = DataRequestService.fetchAds(service, context, pageCount)
            service.pictureCache.clear()
            val root = File(Environment.getExternalStorageDirectory(), ".magazine/picture/")
            if (root.exists().not() || root.isDirectory.not()) {
                root.mkdirs()
            }
            DataRequestService.readMagazineCache(service)
            a_2.D("start savePictureToLocalAndGetLocalMagazines", "MagazineLock")
            val base = service.progress
            DataRequestService.downloadMagazines(service, this, pictorialList, ads, pageSize) {
                // Maps the saving progress onto the part of the overall progress that is left
                val delta = (100 - base) * it
                // With base 1, an input of 0 leaves progress at 1, and 100 gives (99 * 100) / 100
                // + 1 = 100.
                service.setProgress(delta / 100 + base)
            }
            a_2.D("end savePictureToLocalAndGetLocalMagazines", "MagazineLock")
        }.onSuccess {
            context.sendBroadcast(Intent("com.tallalix.lockscreen.levect.action_updated"))
        }.onFailure {
            context.sendBroadcast(Intent("com.tallalix.lockscreen.levect.action_update_failed"))
            it.printStackTrace()
            a_2.E("onFailure ${it}")
        }
    }
}
