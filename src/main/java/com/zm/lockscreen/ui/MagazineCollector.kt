/*
 * Feeds each non-null item of the helper's background flow to a MagazineDataHandler, cancelling
 * unfinished handling when a newer item arrives.
 */
package com.zm.lockscreen.ui

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull

class MagazineCollector(private val helper: MainPageHelper) {

    suspend fun run() {
        helper.backgroundFlow.filterNotNull().collectLatest(MagazineDataHandler(helper)::emit)
    }
}
