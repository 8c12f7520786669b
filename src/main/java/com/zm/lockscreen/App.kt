package com.zm.lockscreen

import android.app.Application
import androidx.work.Configuration
import app.boot.ActivityTracker
import app.boot.AppConfig
import app.boot.AppConfigOnCreate
import app.channel.ChannelUtil
import com.opensource.svgaplayer.SVGAParser
import kotlinx.coroutines.runBlocking

/** WorkManager starts on demand with the configuration App provides. */
class App : Application(), Configuration.Provider {
    override fun onCreate() {
        super.onCreate()
        AppConfig.context = this
        registerActivityLifecycleCallbacks(ActivityTracker(this))
        SVGAParser.shareParser().init(this)
        runBlocking { UmengInitJob().run() }
        runBlocking { AppConfigOnCreate(true, this@App, ChannelUtil.getChannelId(this@App), false).onAppCreate() }
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
