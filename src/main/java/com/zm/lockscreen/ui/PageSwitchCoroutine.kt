/*
 * Publishes a pager position, shifted by the adapter's scroll offset, into the helper's page index
 * flow.
 */
package com.zm.lockscreen.ui

class PageSwitchCoroutine(private val helper: MainPageHelper, private val offset: Int) {

    suspend fun run() {
        val pagerIndex = offset
        // For example, offset 2 with scrollOffset 100 publishes 102.
        helper.pageIndexFlow.value = pagerIndex + helper.adapter.scrollOffset
    }
}
