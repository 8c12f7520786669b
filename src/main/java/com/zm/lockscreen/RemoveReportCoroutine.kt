/*
 * Returns a copy of the report list without any entry that shares the given ad's app id or package
 * name; the input list stays unchanged.
 */
package com.zm.lockscreen

import com.zm.lockscreen.model.response.pictorials.ads.Report
import com.zm.lockscreen.model.response.pictorials.ads.ReportList

suspend fun DataRequestService.removeReport(report: ReportList, ad: Report): ReportList {
    val list = ArrayList<Report>()
    report.data.forEach {
        if (!(it.appId == ad.appId || it.pkgName == ad.pkgName))
            list.add(it)
    }
    return report.copy(data = list.toList())
}
