/*
 * Adds one ad report to the stored report list inside a single DataStore updateData transaction
 * and returns the saved list; a report with the same pkgName and appId is not added twice.
 */
package com.zm.lockscreen

import com.zm.lockscreen.model.response.pictorials.ads.Report
import com.zm.lockscreen.model.response.pictorials.ads.ReportList
import app.lockscreen.data.dataStoreReportList

class AddReportJob(private val service: DataRequestService, private val report: Report) {

    suspend fun run(): ReportList {
        return service.dataStoreReportList.updateData { oldData ->
            val list = ArrayList<Report>()
            val size = oldData.data.size
            // max reports amount is not more than 200
            if (size != 0 && oldData.data.size < 200) {
                oldData.data.forEach {
                    list.add(it)
                }
                val haveSame =
                    list.any { item -> item.pkgName == report.pkgName && item.appId == report.appId }
                if (!haveSame) {
                    list.add(report)
                }
            } else {
                list.add(report)
            }
            oldData.copy(data = list.toList())
        }
    }

}
