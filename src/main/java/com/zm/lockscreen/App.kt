package com.zm.lockscreen

import android.app.Application
import androidx.work.Configuration
import app.boot.AppConfig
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
        SVGAParser.shareParser().init(this)
        runBlocking { UmengInitJob().run() }
        GlobalScope.launch(Dispatchers.IO) { app.download.InitResource.initSDK(this@App) }
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
