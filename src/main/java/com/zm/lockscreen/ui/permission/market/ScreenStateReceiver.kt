/*
 * Reacts to screen-off and unlock broadcasts for MainActivity2. Screen-off always sends the
 * activity to the background. Unlock marks it resumed, then branches on whether a detail view or
 * an ad is showing.
 */
package com.zm.lockscreen.ui.permission.market

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import app.boot.EventReporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ScreenStateReceiver(val activity: MainActivity2) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        when(intent?.action) {
            Intent.ACTION_SCREEN_OFF -> {
                activity.moveToBackground()
            }
            Intent.ACTION_USER_PRESENT -> {
                activity.resumed = true
                // With details open the activity stays up. The navigation bars come back and,
                // after that, show on touch.
                if (activity.pageHelper.isDetailShown()) {
                    activity.navigationBarHidden = false
                    WindowCompat.getInsetsController(activity.window, activity.window.decorView)
                        ?.run {
                            show(WindowInsetsCompat.Type.navigationBars())
                            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_TOUCH
                        }
                } else if (activity.splashHelper.isAdShownForCurrentPage()) {
                    // The block waits for the resumed state, and its 3000 ms delay pauses while
                    // the activity is not resumed. The ad therefore stays visible for at least
                    // three resumed seconds before the activity is backgrounded.
                    activity.lifecycleScope.launchWhenResumed {
                        delay(3000L)
                        // hostContext is read before launching. The report runs in GlobalScope on
                        // Dispatchers.Default, so it is not cancelled with the activity's
                        // lifecycle scope.
                        val reportContext = activity.pageHelper.hostContext
                        GlobalScope.launch(Dispatchers.Default) {
                            EventReporter(reportContext).report("13", "ad")
                        }
                        activity.moveToBackground()
                    }
                } else {
                    activity.moveToBackground()
                }
            }
        }
    }
}
