/*
 * Looks up report data for an ad placement and id and, if found, sends it under the event name the
 * caller passes in.
 */
package com.zm.lockscreen

class AdsReportJob(
    private val service: DataRequestService,
    private val adPlacement: String,
    private val adId: String,
    private val eventName: String
) {
    suspend fun run() {
        val report = DataRequestService.getReportData(service, adPlacement, adId)
        if (report != null) {
            DataRequestService.reportAd(service, eventName, report)
        }
    }
}
