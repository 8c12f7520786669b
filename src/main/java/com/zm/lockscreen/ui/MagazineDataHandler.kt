/*
 * Applies each new background item to the page controller and picks either a pictorial layout or
 * an ad layout. A PictorialSplashAd stores its pictorial, starts an itemChange job while the page
 * is resumed, and shows or hides the more buttons and the details. Any other item clears the
 * pictorial, hides the top panel and starts a clearTitle job. For a PictorialAdItem it also sends
 * a show report to a service. Both paths replace controller.refreshJob and then flush pending
 * pages.
 */
package com.zm.lockscreen.ui

import android.content.ComponentName
import android.content.Intent
import android.view.View
import androidx.lifecycle.coroutineScope
import com.bytedance.msdk.base.a_2
import com.zm.lockscreen.AdItem
import com.zm.lockscreen.DataRequestService
import com.zm.lockscreen.PictorialAdItem
import com.zm.lockscreen.PictorialSplashAd
import com.zm.lockscreen.model.response.pictorials.ads.Report
import kotlinx.coroutines.flow.FlowCollector
import app.panel.itemChange
import app.panel.clearTitle

class MagazineDataHandler(private val helper: MainPageHelper) : FlowCollector<AdItem> {

    override suspend fun emit(magazine: AdItem) {
        val controller = helper.controller

        // Stops the job started for the previous item, so its itemChange or clearTitle work cannot
        // overwrite the view for the new item.
        controller.refreshJob?.cancel(null)
        controller.isPictorial = magazine is PictorialSplashAd

        if (controller.isPictorial) {
            controller.pictorialMagazine = magazine as PictorialSplashAd
            val binding = controller.binding
            val pictorial = magazine.pictorial
            controller.pictorial = pictorial
            if (magazine.marked) {
                a_2.E("isHasAd: ${pictorial.pictorials[0].title}")
            }
            // Fails fast when statics has not been initialized yet
            controller.statics
            // With no lifecycle the let yields null, so refreshJob becomes null and no title work
            // runs.
            val job = controller.lifecycle?.let {
                it.coroutineScope.launchWhenResumed { itemChange(this, pictorial, binding!!, controller) }
            }
            controller.refreshJob = job

            // The buttons stay visible if either field has text. For example, a blank package name
            // with a non-blank boardUrl still shows them. INVISIBLE keeps their layout space.
            val hideMoreButtons = pictorial.packageName.isBlank() && pictorial.boardUrl.isBlank()
            controller.binding!!.tvMore.visibility = if (hideMoreButtons) View.INVISIBLE else View.VISIBLE
            controller.binding!!.sviPoint.visibility = if (hideMoreButtons) View.INVISIBLE else View.VISIBLE

            // Details open only when the magazine view is not showing and the item is not marked;
            // in every other case they are hidden.
            if (!controller.isMagazineVisible() && !magazine.marked) {
                controller.showPictorialDetails()
            } else {
                controller.hidePictorialDetails()
            }
        } else {
            controller.pictorialMagazine = null
            controller.pictorial = null
            controller.binding!!.cvTopPanel.visibility = View.GONE
            controller.setTopPanelVisible(false)
            controller.updateBindingVisibility(controller.binding!!)

            controller.refreshJob = controller.lifecycle?.let {
                it.coroutineScope.launchWhenResumed { clearTitle(controller) }
            }

            if (magazine is PictorialAdItem) {
                val context = controller.hostContext
                val pictorialAd = magazine.pictorialAd
                val report = Report(
                    pictorialAd.adType,
                    pictorialAd.appId,
                    pictorialAd.name,
                    pictorialAd.`package`,
                    pictorialAd.fileSize,
                    false,
                    System.currentTimeMillis(),
                    "",
                    pictorialAd.interfaceName,
                    pictorialAd.trackId,
                    pictorialAd.trackData,
                    0,
                    pictorialAd.versionCode.toInt()
                )
                // An explicit component and package send the report only to DataRequestService in
                // that package, with the ad's package, app id and the full Report as extras.
                val intent = Intent("com.tallalix.lockscreen.levect.action.ads.report")
                intent.component = ComponentName("com.tallalix.lockscreen.levect", DataRequestService::class.java.canonicalName)
                intent.`package` = "com.tallalix.lockscreen.levect"
                intent.putExtra("report_type", "report_show")
                intent.putExtra("report_pkg", pictorialAd.`package`)
                intent.putExtra("report_appid", pictorialAd.appId)
                intent.putExtra("report_data", report)
                context.startService(intent)
            }
        }

        MainPageHelper.flushPendingPages(helper)
    }
}
