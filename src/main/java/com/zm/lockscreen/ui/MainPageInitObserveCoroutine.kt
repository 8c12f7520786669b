/*
 * Collects the update helper's received-flag flow into UpdateFlagCollector and restarts the
 * handler whenever a newer flag is emitted.
 */
package com.zm.lockscreen.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class MainPageInitObserveCoroutine(private val helper: MainPageHelper) {

    suspend fun run(scope: CoroutineScope) {
        helper.updateHelper.receivedFlow.collectLatest(UpdateFlagCollector(helper)::emit)
    }
}
