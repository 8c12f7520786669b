/*
 * Forwards each value of the controller's main-mode flow to MainModeStringHandler, dropping any
 * handling that a newer value supersedes.
 */
package com.zm.lockscreen.ui

import kotlinx.coroutines.flow.collectLatest

class MainModeCollector(private val helper: MainPageHelper) {

    suspend fun run() {
        helper.controller.mainModeFlow.collectLatest(MainModeStringHandler(helper)::emit)
    }
}
