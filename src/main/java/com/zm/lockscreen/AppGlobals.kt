package com.zm.lockscreen

import app.boot.AppConfig
import kotlinx.coroutines.flow.MutableStateFlow
import system.SystemProperties

object AppGlobals {
    /** Turns true once UmengInitJob has run at the App start. */
    val umengInitializedFlow = MutableStateFlow(false)

    /** The ROM's channel number ("" when it has none), read with the context App gives AppConfig. */
    fun channel(): String = SystemProperties.get(AppConfig.context, "ro.build.freemeos_channel_no")
}
