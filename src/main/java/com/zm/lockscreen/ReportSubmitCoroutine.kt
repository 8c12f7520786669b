/*
 * Sends one Report to the server after stamping it with its type, the current time and a fallback
 * interface name. Any exception in that block is caught. On success an install report is dropped
 * from the stored report list; on failure the error text goes to a_2.E.
 */
package com.zm.lockscreen

import com.bytedance.msdk.base.a_2
import com.zm.lockscreen.model.RequestBody
import com.zm.lockscreen.model.RequestHeader
import com.zm.lockscreen.model.response.pictorials.ads.Report
import app.lockscreen.data.dataStoreReportList

class ReportSubmitCoroutine(
    private val report: Report,
    private val reportType: String,
    private val service: DataRequestService
) {
    suspend operator fun invoke() {
        runCatching {
            report.reportType = reportType
            report.operateTime = System.currentTimeMillis()
            // Only an empty name is replaced with the fixed default; an existing value is kept.
            report.lastInterfaceName =
                if (report.lastInterfaceName.isEmpty()) "getAppList_14" else report.lastInterfaceName
            val header = RequestHeader.create(service)
            val body = RequestBody(header, report)
            service.dataStore.reportApp(body)
        }.onSuccess {
            // A successful install report is also written to the data store
            if (reportType == "reportInstall") {
                service.dataStoreReportList.updateData { data -> service.removeReport(data, report) }
            }
        }.onFailure {
            a_2.E(it.toString())
        }
    }
}
