/*
 * A suspend function object that ignores its scope and only calls MainPageHelper.onScreenOn, which
 * also cancels any pending screen-off job.
 */
package com.zm.lockscreen.ui

import kotlinx.coroutines.CoroutineScope

/** Read mode's resume step: the page's own lifecycle goes to RESUMED, as on screen on. */
class LockScreenResumeTask(private val helper: MainPageHelper) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        helper.onScreenOn()
    }
}
