package com.zm.lockscreen.ui.permission.market

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import app.boot.ActivityResumeReporter
import h4.n0_2
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ScreenStateReceiver(val activity: MainActivity2) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        when(intent?.action) {
            Intent.ACTION_SCREEN_OFF -> {
                activity.exitPage()
            }
            Intent.ACTION_USER_PRESENT -> {
                activity.userPresent = true
                if (activity.mainPageHelper.isDetailShown()) {
                    activity.navigationBarHidden = false
                    WindowCompat.getInsetsController(activity.window, activity.window.decorView)
                        ?.run {
                            show(WindowInsetsCompat.Type.navigationBars())
                            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_TOUCH
                        }
                } else if (activity.mainPageHelper.isAdShown) {
                    activity.lifecycleScope.launchWhenResumed {
                        delay(3000L)
                        val reportContext = activity.contentHelper.listener.outer.context
                        GlobalScope.launch(n0_2.a) {
                            ActivityResumeReporter(reportContext).report("13", "ad")
                        }
                        activity.exitPage()
                    }
                } else {
                    activity.exitPage()
                }
            }
        }
    }
}
