/*
 * Reacts to update flags. True rewinds the pager to the pending page, re-emits the ad at that
 * position and resets the stored closed-ad record. False only flushes pending pages.
 */
package com.zm.lockscreen.ui

import androidx.lifecycle.lifecycleScope
import com.bytedance.msdk.base.a_2
import kotlinx.coroutines.flow.FlowCollector
import app.panel.emit
import app.lockscreen.data.closeAdInfoStore

class UpdateFlagCollector(private val helper: MainPageHelper) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        a_2.E("isUpdate $value")
        if (value) {
            MainPageHelper.IS_R_OR_LATER
            if (helper.adapter.items.isNotEmpty()) {
                val adapter = helper.adapter
                adapter.lastPosition = 0
                // scrollOffset is reset first because the target index below adds it. For example,
                // pendingPage 3 with initialOffset 500 jumps to item 503, and then pendingPage
                // goes back to 0.
                adapter.scrollOffset = adapter.initialOffset
                helper.binding!!.viewPager.setCurrentItem(helper.pendingPage + helper.adapter.scrollOffset, false)
                helper.pendingPage = 0
                val realPos = helper.adapter.getCurrentRealPos(helper.binding!!.viewPager.currentItem)
                a_2.E("currentRealPos $realPos ${helper.adapter.lastPosition}")
                val ad = helper.adapter.items[realPos]
                helper.lifecycleScope.launchWhenStarted { helper.emit(ad) }
            }
            helper.hostContext.closeAdInfoStore.updateData(ClosedAdResetCoroutine())
        } else {
            MainPageHelper.flushPendingPages(helper)
        }
    }
}
