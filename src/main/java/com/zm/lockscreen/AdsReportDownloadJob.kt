package com.zm.lockscreen

class AdsReportDownloadJob(
    private val service: DataRequestService,
    private val adPlacement: String,
    private val adId: String
) {
    suspend fun run() {
        val report = service.findReportItem(adPlacement, adId)
        if (report != null) {
            // Same lookup as AdsReportJob, but the event name is always report_download.
            service.sendAdReport("report_download", report)
        }
    }
}
