/*
 * Passes each emitted main-mode string straight to the host's onMainModeChanged callback, with no
 * filtering or change.
 */
package com.zm.lockscreen.ui

import kotlinx.coroutines.flow.FlowCollector

class MainModeStringHandler(private val helper: MainPageHelper) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        helper.host.onMainModeChanged(value)
    }
}
