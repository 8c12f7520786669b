package com.zm.lockscreen

class AdsReportJob(
    private val service: DataRequestService,
    private val adPlacement: String,
    private val adId: String,
    private val eventName: String
) {
    suspend fun run() {
        val report = service.findReportItem(adPlacement, adId)
        // Nothing is sent when no stored item matches the placement and id.
        if (report != null) {
            service.sendAdReport(eventName, report)
        }
    }
}
