/*
 * Moves the view pager to an emitted page index without a smooth-scroll animation.
 */
package com.zm.lockscreen.ui

import kotlinx.coroutines.flow.FlowCollector

class PageIndexSwitchCoroutine(private val helper: MainPageHelper) : FlowCollector<Int> {

    override suspend fun emit(pageIndex: Int) {
        // Index 0 and negative values are ignored, and so is any index while no pictorial is set.
        if (pageIndex > 0 && helper.controller.pictorial != null) {
            helper.binding.viewPager.setCurrentItem(pageIndex, false)
        }
    }
}
