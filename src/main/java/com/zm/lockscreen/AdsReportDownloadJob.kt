/*
 * Looks up report data for an ad placement and id and, if found, sends it as a report_download
 * event.
 */
package com.zm.lockscreen

class AdsReportDownloadJob(
    private val service: DataRequestService,
    private val adPlacement: String,
    private val adId: String
) {
    suspend fun run() {
        val report = DataRequestService.getReportData(service, adPlacement, adId)
        if (report != null) {
            DataRequestService.reportAd(service, "report_download", report)
        }
    }
}
