/*
 * Routes every value of the helper's page index flow to PageIndexSwitchCoroutine; only the latest
 * value's handling is allowed to finish.
 */
package com.zm.lockscreen.ui

import kotlinx.coroutines.flow.collectLatest

class PageIndexCollector(private val helper: MainPageHelper) {

    suspend fun run() {
        helper.pageIndexFlow.collectLatest(PageIndexSwitchCoroutine(helper)::emit)
    }
}
