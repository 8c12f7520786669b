package com.zm.lockscreen

import android.app.Application
import androidx.work.Configuration
import app.boot.ActivityTracker
import app.boot.AppConfig
import com.tallalix.lockscreen.ads.AdsConfig
import com.opensource.svgaplayer.SVGAParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/** WorkManager starts on demand with the configuration App provides. */
class App : Application(), Configuration.Provider {
    override fun onCreate() {
        super.onCreate()
        AppConfig.config = this
        registerActivityLifecycleCallbacks(ActivityTracker(this))
        SVGAParser.shareParser().init(this)
        runBlocking { UmengInitJob().run() }
        // issue 3: stands in for AppConfigOnCreate.onAppCreate (issue 6), which makes this call under the same switch.
        if (BooleanConstants.supportAd) {
            AdsConfig.init(this, false)
        }
        GlobalScope.launch(Dispatchers.IO) { app.download.InitResource.initSDK(this@App) }
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
