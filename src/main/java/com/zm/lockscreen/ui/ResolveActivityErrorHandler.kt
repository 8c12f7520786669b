/*
 * Starts an intent through the helper only when some activity resolves it; otherwise it shows the
 * given message on both toast paths.
 */
package com.zm.lockscreen.ui

import android.content.Intent
import com.bytedance.msdk.base.a_2

class ResolveActivityErrorHandler(private val helper: MainPageHelper) : (Intent, String) -> Unit {

    override fun invoke(intent: Intent, errorMessage: String) {
        try {
            // resolveActivity returns null when nothing matches, so reading className throws and
            // the start is skipped.
            intent.resolveActivity(helper.hostContext.packageManager).className
            helper.startActivitySafely(intent)
        } catch (e: Exception) {
            helper.controller.showToast(errorMessage)
            a_2.showToast(helper.hostContext, errorMessage)
        }
    }
}
